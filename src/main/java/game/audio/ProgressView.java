/*
 * Builds a two-row table with five icons on top and, under each icon, a purchase button that shows
 * a jewel icon and the price requiredJewels. Buttons start disabled, and refreshButtons turns each
 * one on or off from the saved unlock flag and the current jewel count. A click first checks that
 * the player has enough jewels and that the item is not yet unlocked. It then passes the price to
 * SaveData.addJewel, refreshes the HUD jewel label, stores the flag 1 under the button's key and
 * removes the price children. The listener and refreshButtons find the button and its children
 * again through the actor names built from buttonNames.
 */
package game.audio;

import app.core.UiHelper;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ProgressView extends Table {
	
	/**
	 * Each name is the key for the icon region, the saved unlock flag and the actor names "btn_",
	 * "img_", "label_" and "labelBuyTxt_".
	 */
	String[] buttonNames = new String[] { "touchBoxA", "touchBoxB", "touchBoxC", "touchBoxD" ,"touchBoxE"};

	
	/**
	 * Price for every button, compared with the parsed jewel count in both the listener and
	 * refreshButtons.
	 */
	final int requiredJewels = 2;
	
	public ProgressView(float x, float y) {
		
		this.setBounds(x, y, 350, 150);
		
		// One style shared by all five buttons, with up, down and disabled drawables taken from
		// the "gui" atlas.
		ImageButton.ImageButtonStyle disStyle = new ImageButton.ImageButtonStyle();
		disStyle.up = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn")));
		disStyle.down = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn_down")));
		disStyle.disabled = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn_disabled")));
		
			
		int len = buttonNames.length;
		
		for (int i = 0; i < len; i++) {
		    
			String buttonName = buttonNames[i];
			
			Image iconActor = new Image(UiHelper.getAtlas("icon").I(buttonName));
			// Only the last icon gets no right padding, so the 7-pixel gaps fall only between
			// icons.
			if (i >= len - 1) {
				this.add(iconActor).padBottom(6).padTop(5);

			} else {
				this.add(iconActor).padRight(7).padBottom(6).padTop(5);
			}
			
		}
		// Ends the icon row, so each button in the next loop sits in the same column as its icon.
		this.row();

		Long.parseLong(SaveData.getInstance().getJewelText(false));

		// 버튼 
		for (int i = 0; i < len; i++) {
			
            ImageButton btn = new ImageButton(disStyle);
            // Every button starts disabled, and only refreshButtons can enable it.
            btn.setDisabled(true);
            
            String buttonName = buttonNames[i];
            
            btn.setName("btn_"+buttonName);
            
            // Named so that refreshButtons can find it and show it only once the item is unlocked.
            Label buyLabel = new Label(UiHelper.getBundle().get("other.buy"), UiHelper.getTipLabelStyle());
            buyLabel.setName("labelBuyTxt_"+buttonName);
            buyLabel.setBounds(0, 0, 60, 45);
            buyLabel.setAlignment(Align.center);
            btn.addActor(buyLabel);
            
			Image imgJewel = new Image(UiHelper.getAtlas("icon").I("icon_jewel"));
			imgJewel.setName("img_" + buttonName);
			// Positions are inside the 60x45 button: jewel icon at x 5, price text at x 30, both
			// at y 14.
			imgJewel.setBounds(5, 14, 18, 18);

			Label labelPrice = new Label("x " + requiredJewels, UiHelper.getValueLabelStyle());
			labelPrice.setName("label_" + buttonName);
			labelPrice.setFontScale(0.92f);
			labelPrice.setBounds(30, 14, 20, 18);
			
			btn.addActor(imgJewel);
			btn.addActor(labelPrice);
			

            if (i >= len - 1) {
                this.add(btn).width(60).height(45);
            } else {
                this.add(btn).width(60).height(45).padRight(7);
            }
            
            btn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Gets the key back from the actor's name ("btn_touchBoxA" becomes
                    // "touchBoxA") rather than from the loop variable.
                    ImageButton btn=(ImageButton)actor;
                    String btnName = btn.getName().replace("btn_", "");
                    
                    // The order of checks matters. With fewer than 2 jewels the click returns
                    // silently. With enough jewels the click sound plays even if the item turns
                    // out to be unlocked already.
                    Long curJewel = Long.parseLong(SaveData.getInstance().getJewelText(false));
                    if(curJewel < requiredJewels) return;

                    SoundManager.getInstance().playSoundNow("click1");

                    int unlocked = SaveData.getInstance().getIntValue(btnName);
                    
                    if(unlocked > 0) return;
                    
                    try{
                        SaveData.getInstance().addJewel(false, requiredJewels);
                        HudLabels.getInstance().refreshJewel();
                        
                        // Any saved value above 0 counts as unlocked, both here and in
                        // refreshButtons.
                        SaveData.getInstance().setMasterInt(btnName, 1);        
                        
                        // Removes the price icon and text, which is why refreshButtons has to
                        // allow for these children being missing.
                        Actor actor_imgJewel = btn.findActor("img_"+btnName);
                        if(actor_imgJewel!=null)actor_imgJewel.remove();
                       
                        Actor actor_labelPrice = btn.findActor("label_"+btnName);
                        if(actor_labelPrice!=null)actor_labelPrice.remove();
                        
                        Label buyLabel = new Label(UiHelper.getBundle().get("other.buy"), UiHelper.getTipLabelStyle());
                        buyLabel.setBounds(0, 0, 60, 45);
                        buyLabel.setAlignment(Align.center);
                        btn.addActor(buyLabel);
                        
                        btn.setDisabled(true);
                        
                    } catch(Exception e) {
                        // Any exception is only printed, and the steps already done before it stay
                        // in effect.
                        e.printStackTrace();
                    }
                }
            });
		}
	}// ProgressView()
	
	/**
	 * Buttons change state only when this is called, so it must be called after the jewel count or
	 * an unlock flag changes. For example, with 3 jewels a locked button is enabled; with 1 jewel
	 * it stays disabled.
	 */
	public void refreshButtons() {
		long curJewel = Long.parseLong(SaveData.getInstance().getJewelText(false));

		int len = buttonNames.length;

		for (int i = 0; i < len; i++) {
			String buttonName = buttonNames[i];
			ImageButton btn = (ImageButton) this.findActor("btn_" + buttonName);

			// A name whose button is not found under this table is skipped.
			if(btn == null) continue;
			
			int unlocked = SaveData.getInstance().getIntValue(buttonName);
			
	        // The jewel icon and price label may be null after a purchase removed them, hence the
	        // null checks below.
	        Label labelBuyTxt = (Label) btn.findActor("labelBuyTxt_"+buttonName);
			Image imgJewel = (Image) btn.findActor("img_" + buttonName);
			Label labelPrice = (Label) btn.findActor("label_" + buttonName);

			// An unlocked item shows its buy text, hides the price and stays disabled. A locked
			// item shows the price and is enabled only if the player can afford it.
			if (unlocked > 0) {
	            if (labelBuyTxt != null) {
	                labelBuyTxt.setVisible(true);
	            }
				
	            if (imgJewel != null) {
	                imgJewel.setVisible(false);
	            }

				if (labelPrice != null) {
					labelPrice.setVisible(false);
				}
				btn.setDisabled(true);
			} else {
	            if (labelBuyTxt != null) {
	                labelBuyTxt.setVisible(false);
	            }

				if (imgJewel != null) {
					imgJewel.setVisible(true);
				}

				if (labelPrice != null) {
					labelPrice.setVisible(true);
				}

				if (curJewel >= requiredJewels)
					btn.setDisabled(false);
				else
					btn.setDisabled(true);
			}
		}

	}
}
