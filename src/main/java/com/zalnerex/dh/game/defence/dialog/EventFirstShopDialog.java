/*
 * Shows a one-time event package offer: a board listing the bundled rewards, a countdown of the
 * remaining sale window and a buy button that starts the "package27" purchase. refresh reads
 * DataManager to see whether the package was already bought or the window since the stored event
 * shop time has passed, and sets isShopEvent and the button's disabled state. draw then uses that
 * flag and eventShopTime to update the countdown at most once a second. A purchase result arrives
 * through the shared GameUtils.packageId, which refresh clears and draw consumes once, disabling
 * the button and, for a non-empty id, showing the summoned hero.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.concurrent.TimeUnit;

public class EventFirstShopDialog extends WindowDialog {
	
	/**
	 * Parallel to eventItemBuyArr by index: each icon region name pairs with the quantity at the
	 * same position, so both arrays must keep the same length.
	 */
	final String[] eventItemArr = {"icon_gold", "icon_jewel", "stone", "occupyStone", "boxHero2"};
	/**
	 * Quantities are shown verbatim as label text, so they carry their own separators instead of
	 * being formatted.
	 */
	final String[] eventItemBuyArr = {"50,000,000", "10,000", "10,000", "1000", "100"};
	
	ImageButton buyBtn;
	Label timeLabel;
	
	/**
	 * Shared dialog registry that draw uses to reach the summon dialog and the "heroBookDialog"
	 * entry; it may be null, and draw checks for that before each use.
	 */
	private ObjectMap<String, WindowDialog> mapDialog;
	/**
	 * Wall-clock time of the last countdown update; starting at zero lets the first draw update at
	 * once.
	 */
	private long checkTime = 0l;
	/**
	 * Start of the sale window in milliseconds, copied from DataManager in refresh; zero or less
	 * means no window has started.
	 */
	private long eventShopTime = 0l;
	private final int eventCycle = 172800; // 이벤트 주기(48시간)
	/**
	 * True only while the window is open and the package is unbought; refresh sets it and draw
	 * clears it when the window runs out.
	 */
	private boolean isShopEvent = false;
	
	public EventFirstShopDialog(String title, Window.WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog) {
		super(title, windowStyle);
		
		this.mapDialog = mapDialog;
		
		setModal(true);
		setMovable(false);
		setResizable(false);
		
		exitBtn(418, -110);
	}
	
	@Override
	public void init() {
		super.init();
		
		// 버튼 이미지
		ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
		imageButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
		
		// 패키지 구성 테이블
		Table infoMainTbl = new Table().top().padTop(55);
		infoMainTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood"))));
		infoMainTbl.setBounds(80, 0, 340, 400);
		getContentTable().addActor(infoMainTbl);
		
		
		
		Image image = new Image(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_board"));
		// Centred on the 340-wide board: 170 - 120 = 50, so the 240-wide image spans x 50 to 290.
		image.setBounds(infoMainTbl.getWidth() / 2 - 120, 140, 240, 225);
		infoMainTbl.addActor(image);
		
		// Each reward becomes one table row of a 30x30 icon and its quantity label, laid out from
		// the top of the board below the 55 padding.
		for (int i = 0; i < eventItemArr.length; i++) {
			String itemName = eventItemArr[i];
			String cnt = eventItemBuyArr[i];
			
			Image itemImage = new Image(GameUtils.getAtlas("icon").findRegion(itemName));
			Label itemLabel = new Label(" X " + cnt, GameUtils.getLabelStyleNum1());
			
			infoMainTbl.add(itemImage).width(30).height(30).padLeft(50).padRight(10).padBottom(10);
			infoMainTbl.add(itemLabel).width(200).height(30).padBottom(10).row();
		}
		
		// 남은 시간
		Image timerImg = new Image(GameUtils.getAtlas("icon").findRegion("timer"));

		timerImg.setPosition(103, 105);
		
		timeLabel = new Label("00:00:00", GameUtils.getLabelStyleNum1());
		timeLabel.setBounds(143, 105, 100, 28);
		
		infoMainTbl.addActor(timerImg); 
		infoMainTbl.addActor(timeLabel);
		
		
		//구매버튼
		buyBtn = new ImageButton(imageButtonStyle);
		// Centred like the image above: 170 - 70 = 100, so the 140-wide button spans x 100 to 240.
		buyBtn.setBounds(infoMainTbl.getWidth() / 2 - 70, 28, 140, 70);
		Image imgMoney = new Image(GameUtils.getAtlas("icon").findRegion("icon_money"));
		imgMoney.setPosition(8, 22.5f);
		buyBtn.addActor(imgMoney);
		
		// When the language is "ko" the caption uses the default Korean text style; otherwise it
		// uses the numeric label style.
		Label.LabelStyle style = DataManager.getInstance().getLanguage().equals("ko") ? GameUtils.getLabelStyleDefaultTextKo2() : GameUtils.getLabelStyleNum1();
		Label priceLabel = new Label(GameUtils.getLocaleStr("other.shop.buy3"), style);
				
        priceLabel.setBounds(30, 23, 110, 25);
		priceLabel.setAlignment(Align.center);
		buyBtn.addActor(priceLabel);
		
		buyBtn.addListener(new ChangeListener() {
			public void changed (ChangeEvent event, Actor actor) {
				final ImageButton btn = (ImageButton) actor;
				
				// An already-bought package only shows a toast, which is both added to the stage
				// and recorded in GameUtils.poolArray.
				if(DataManager.getInstance().isEventPackage()) {
					ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
					toastMessage.init(GameUtils.getLocale().get("error.nobuy"));
					getStage().addActor(toastMessage);
					GameUtils.poolArray.add(toastMessage);
				} else {
					// A purchase needs a network connection and a GPGS sign-in; without sign-in
					// the click only starts the login, so the user must tap again afterwards.
					if (GameUtils.commonHelper.isNetwork()) {
						if(GameUtils.commonHelper.isSignedInGPGS()) {
							ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
							// The progress dialog's callback disables this button once finish
							// reports the purchase; faild does nothing, so the button stays
							// enabled.
							progressBarDialog.isHide = true;
							progressBarDialog.callback = new ProgressBarDialog.Callback() {
								public void faild(String error) {
								}
								
								public void finish(String msg) {
									btn.setDisabled(true);
								}
							};
							progressBarDialog.show(getStage(), null);
							GameUtils.commonHelper.buy("package27");
							
						}else {
							GameUtils.commonHelper.loginGPGS();
						} 
					} else {
						ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
						toastMessage.init(GameUtils.getLocale().get("error.connection"));
						getStage().addActor(toastMessage);
						GameUtils.poolArray.add(toastMessage);
					}
				}
			}
		});
		infoMainTbl.addActor(buyBtn);
		
		Image upper = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_RIBBON_yellow"));
		upper.setBounds(105, 375, 290, 70);
		getContentTable().addActor(upper);

		Label msgLabel = new Label(GameUtils.getLocaleStr("other.event.package"), GameUtils.getLabelStyleDefaultTextKo());
		msgLabel.setBounds(105, 375, 290, 65);
		msgLabel.setAlignment(Align.center);
		getContentTable().addActor(msgLabel);
	}
	
	@Override
	public void refresh() {
		// Clears any pending purchase result so draw does not act on an id left over from earlier.
		GameUtils.packageId = null;
		
		if(DataManager.getInstance().isEventPackage()) {
			timeLabel.setText("00:00:00");
			buyBtn.setDisabled(true);
			isShopEvent = false;
		} else {
			eventShopTime = DataManager.getInstance().getEventShopTime();
			isShopEvent = false;
			
			// The window is open while the whole seconds elapsed since eventShopTime are under
			// eventCycle; for example, 172799 elapsed still counts but 172800 does not.
			if(eventShopTime > 0 && (TimeUtils.millis() - eventShopTime) / 1000L < eventCycle) {
				isShopEvent = true;
			}
			
			// When the window is closed the countdown shows zeros; when it is open the label is
			// left for draw to fill on its next update.
			if (isShopEvent == false) {
				timeLabel.setText("00:00:00");
				buyBtn.setDisabled(true);
			} else {
				buyBtn.setDisabled(false);
			}
		}
		
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// packageId is read once and cleared so the summon appears only once; an empty id just
		// disables the button with no summon.
		if (GameUtils.packageId != null) {
			buyBtn.setDisabled(true);
			String dropHeroStr = GameUtils.packageId;
			GameUtils.packageId = null;
			
			if(!dropHeroStr.equals("")) {
				GameUtils.isHeroBookRefresh = true;
				
				if (mapDialog != null) {
					JsonValue jsonValue = DataManager.getInstance().getHeroJson(dropHeroStr);
					
					ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
					// The summon dialog gets the bought hero's JSON and the amount 50, is shown,
					// and is then sized to 600x700, centred on the screen width.
					itemSummonDialog.init(jsonValue, 50, "");
					itemSummonDialog.show(getStage(), null);
					itemSummonDialog.setBounds(Assets.WIDTH / 2 - 300, 0, 600, 700);
					
				}
				
				// A null mapDialog leaves no hero book to refresh.
				HeroBookDialog heroBookDialog = mapDialog == null ? null : (HeroBookDialog) mapDialog.get("heroBookDialog");
				if (heroBookDialog != null) {
					heroBookDialog.heroRefresh(dropHeroStr);
				}
			}
		}
		
		
		// The countdown runs only while refresh found an open window; once it closes here, the
		// label keeps its last value.
		if(eventShopTime > 0L && isShopEvent == true) {
		
			// 1초 간격으로 처리 조절
			if (System.currentTimeMillis() - checkTime > TimeUnit.SECONDS.toMillis(1)) {
				checkTime = System.currentTimeMillis();
				
				long tt = (TimeUtils.millis() - eventShopTime) / 1000L;
				long rt = 0;
				
				// Here the window closes only when elapsed time exceeds eventCycle, so at exactly
				// eventCycle the label shows 00:00:00.
				if(tt > eventCycle) {
					buyBtn.setDisabled(true);
					isShopEvent = false;
				}else {
					rt = eventCycle - tt;
					
					// For example, rt = 3725 gives hour 1, and the remainder 125 gives minute 2
					// and second 5, displayed as "01:02:05".
					long hour = rt / 3600;
					long tmp = rt % 3600;
					long minute = tmp / 60;
					long second = tmp % 60;
					
					String hourStr = Long.toString(hour);
					String minuteStr = Long.toString(minute);
					String secondStr = Long.toString(second);
					
					// Single-digit parts are zero-padded; hours never exceed 48 here, so two
					// digits always suffice.
					if(hour < 10) {
						hourStr = "0" + hour;
					}
					
					if(minute < 10) {
						minuteStr = "0" + minute;
					}
					
					if(second < 10) {
						secondStr = "0" + second;
					}
					
					String timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
					timeLabel.setText(timeStr);
				}
			}
		}
	}
	
}
