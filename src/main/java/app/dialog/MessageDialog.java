/*
 * Shows a centred message panel over a modal dialog and hides it by time: a message from
 * showMessage closes after six seconds, and notices close after their duration. The panel and
 * label are not added as children but drawn by hand in draw, which also grows the timers, so they
 * advance only while the dialog is drawn and not paused.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.core.AssetLoader;
import app.core.UiHelper;
import core2.Time;

public class MessageDialog extends BaseDialog {

	Image panelImage = null;
	private Label messageLabel;
	private boolean autoHide = false;
	private float elapsedTime = 0;

	private float idleTime = 0;

	public boolean paused = false;

	float duration = 1.5f;

	public boolean active = false;

	public interface Callback {
		void onConfirm(String entered);

		void onCancel(String entered);
	}

	public Callback callback;

	public MessageDialog(String title, WindowStyle windowStyle) {
		super(title, windowStyle);

		setModal(true);
		setMovable(false);
		setResizable(false);

		panelImage = new Image(UiHelper.getAtlas("gui").I("panelMsg"));
		// Both panel and label are 800 by 100 and centred on the design size, e.g. x is
		// designWidth/2 - 400.
		panelImage.setBounds(AssetLoader.designWidth / 2 - 400, AssetLoader.designHeight / 2 - 50, 800, 100);
		messageLabel = new Label("", UiHelper.getHintLabelStyle());
		messageLabel.setBounds(AssetLoader.designWidth / 2 - 400, AssetLoader.designHeight / 2 - 50, 800, 100);
		messageLabel.setAlignment(Align.center);
	}

	public void showMessage(String message) {
		this.active = true;
		this.autoHide = false;
		this.paused = false;
		this.elapsedTime = 0;
		this.idleTime = 0f;
		messageLabel.setText(message);
	}
	
	public void dismiss() {
		this.active = false;
		this.autoHide = true;
		this.paused = false;
		this.elapsedTime = 0;
		this.duration = 1.5f;

		// 즉시 닫기
		this.hide(null);
	}

	public void showNotice(String message) {
		this.active = false;
		this.autoHide = true;
		this.paused = false;
		this.elapsedTime = 0;
		messageLabel.setText(message);
		this.duration = 1.5f;
		// Any pending callback is dropped here without being called.
		if (callback != null) {
			//이거는 초기화할 필요 잇네.
			callback = null;
		}
	}

	public void showTimed(String message, float duration) {
		this.active = false;
		this.autoHide = true;
		this.paused = false;
		this.elapsedTime = 0;
		messageLabel.setText(message);
		this.duration = duration;
		if (callback != null) {
			callback = null;
		}
	}

	/**
	 * The callback, if set, fires at once with an empty string, onCancel or onConfirm by isCancel,
	 * and is then cleared, so it runs at most once and before the message times out.
	 */
	public void showWithCallback(String message, float duration, boolean isCancel) {
		this.active = false;
		this.autoHide = true;
		this.paused = false;
		this.elapsedTime = 0;
		messageLabel.setText(message);
		this.duration = duration;
		if (callback != null) {
			if (isCancel) {
				callback.onCancel("");
			} else {
				callback.onConfirm("");
			}
			callback = null;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// While paused, nothing of the message is drawn and neither timer advances.
		if (!paused) {
			panelImage.draw(batch, parentAlpha);
			messageLabel.draw(batch, parentAlpha);
			if (autoHide) {
				elapsedTime += Time.DeltaTimer.a();
				if (elapsedTime >= duration) {
					this.active = false;
					hide(null);
				}
			} else {
				// Without autoHide the message still closes once idleTime reaches six.
				idleTime += Time.DeltaTimer.a();
				if (idleTime >= 6f) {
					this.active = false;
					hide(null);
				}
			}
		}
	}
}
