/*
 * Shows a window with a scrollable grid of hero panels and a confirm button, and turns the chosen
 * hero into a purchase. One shared check image marks the selection, and its actor name holds the
 * selected hero id, with an empty name meaning nothing is chosen. Callers pick a mode by calling
 * one of the two init methods before showing the window. A non-empty key sends the confirm to the
 * occupy dialog, while the shop init clears the key so the confirm starts the package23 purchase
 * itself.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class HeroSelectDialog extends WindowDialog {

	/**
	 * Grade whose panels are in the grid; the keyed init rebuilds heroTbl only when the requested
	 * grade differs from this value.
	 */
	char beforeGradeType = 'I';
	private Table heroTbl = null;
    private Image heroCheck;
    private ImageButton shopBtn;
    private Label levelupBuyTxt;
    private Label titleLabel;
	/**
	 * Hero definitions keyed by hero id; each entry is read for gradeType, isShow and heroType.
	 */
	private JsonValue heroJson = null;
    /**
     * Empty when opened from the shop, otherwise the occupy key passed back to
     * OccupyDialog.heroSelectBuy on confirm.
     */
    private String key = "";
    
    /**
     * Set only by init(ShopDialog) and may stay null, which the purchase callback checks before
     * touching it.
     */
    private ShopDialog shopDialog;
    
	public HeroSelectDialog(String title, Window.WindowStyle windowStyle, final ObjectMap<String, WindowDialog> mapDialog) {
		super(title, windowStyle);
		Image titleRibbion = new Image(GameUtils.getAtlas("gui").findRegion("TTL_ribbon_black"));
		titleRibbion.setBounds(255, -95, 240, 60);
		
		titleLabel = new Label(GameUtils.getLocale().get("shop.occupy1"), GameUtils.getLabelStyleDefaultTextKo3());
		titleLabel.setAlignment(Align.center);
		titleLabel.setBounds(255, -95, 240, 60);
		
		this.getTitleTable().addActor(titleRibbion);
		this.getTitleTable().addActor(titleLabel);
		
		Table tbl = new Table();
        tbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("STATUS_UI_BOARD"))));
        tbl.setBounds(60, 100, 630, 300);
        this.getContentTable().addActor(tbl);
        
        heroJson = DataManager.getInstance().getHeroJson();
        
        heroTbl = new Table();
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        // With an empty style the pane draws no background or scrollbars of its own; it only
        // scrolls heroTbl inside the board.
        ScrollPane heroSrollPane = new ScrollPane(heroTbl, scrollPaneStyle);
        heroSrollPane.setBounds(15, 20, 600, 260);
        tbl.addActor(heroSrollPane);
        
        heroCheck = new Image(GameUtils.getAtlas("icon").findRegion("Check_icon_mint"));
        // An empty name means no hero is selected; the confirm listener and heroCheck both compare
        // against it.
        heroCheck.setName("");
        
		ImageButton.ImageButtonStyle ibs = new ImageButton.ImageButtonStyle();
        ibs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        ibs.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        shopBtn = new ImageButton(ibs);
        shopBtn.setBounds(305, 45, 140, 50);
        this.getContentTable().addActor(shopBtn);
        shopBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
				final ImageButton _btn = (ImageButton) actor;
				
				// 1. 선택된 영웅이 있는 경우?
                if (!heroCheck.getName().equals("")) {
                	// 2-1. 상점에서 연 경우 (key 없음): package23 구매
                	if (key.equals("")) {
                		// The choice is stored before the runnable runs, so the equality check
                		// inside can skip the purchase if the selection changed in between.
                		DataManager.getInstance().setChoiceHeroPackage(heroCheck.getName());
                		
                		// Runs on the render thread on a later frame; any exception inside is
                		// printed and swallowed, and the dialog stays open.
                		Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								try {
			                		// Both the server time and the current local time are stored
			                		// AES-encrypted as strings in GameUtils before the purchase
			                		// starts.
			                		long serverTime = GameUtils.commonHelper.getServerTime();
			                		GameUtils.serverTime = EncryptUtils.getInstance().encryptAES(Long.toString(serverTime));
			                		GameUtils.beginServerTime = EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()));
			                		
			                		if (heroCheck.getName().equals(DataManager.getInstance().getChoiceHeroPackage())) {
			    						ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
			    						progressBarDialog.isHide = true;
			    						// On finish the confirm button is disabled, package23 is
			    						// marked in the shop with the current millis as a string,
			    						// the shop's btn_package23 is disabled if it exists, and
			    						// this dialog closes. A failure changes nothing and leaves
			    						// the dialog open.
			    						progressBarDialog.callback = new ProgressBarDialog.Callback() {
			    							@Override
			    							public void finish(String transactionId) {
			    								_btn.setDisabled(true);
			    								
			    								if (shopDialog != null) {
				    								shopDialog.shopMap.put("package23", TimeUtils.millis() + "");
				    								ImageButton btn = (ImageButton)shopDialog.findActor("btn_package23");
				    								if (btn != null) {
				    									btn.setDisabled(true);
				    								}
			    								}
			    								
			    								hide(null);
			    							}
			    							
			    							@Override
			    							public void faild(String errorMsg) {
			    							}
			    						};
			    	            		progressBarDialog.show(getStage(), null);
			    	            		
			    	            		// The purchase is requested only after the progress dialog
			    	            		// and its callback are in place.
			    	            		GameUtils.commonHelper.buy("package23");
			                		}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
                		});
                	}
                	// 2-2. 점령 화면에서 연 경우: 점령 다이얼로그에서 구매 처리
                	else {
	                	// With a key this dialog closes first and the occupy dialog handles the
	                	// purchase; if the map or its occupyDialog entry is missing, the click
	                	// does nothing.
	                	if (mapDialog != null) {
	                		OccupyDialog occupyDialog = (OccupyDialog)mapDialog.get("occupyDialog");
	                		if (occupyDialog != null) {
	                			hide(null);
	        	        		occupyDialog.heroSelectBuy(key, heroCheck.getName());
			        		}
	                	}
                	}
                } else {
            		// No selection: a pooled toast shows the error and is also tracked in
            		// GameUtils.poolArray.
            		ToastMessage toast = Pools.obtain(ToastMessage.class);
					toast.init(GameUtils.getLocale().get("error.unit"));
					getStage().addActor(toast);
					GameUtils.poolArray.add(toast);
                }
            }
        });
        
        this.exitBtn(685, -150);
	}

	/**
	 * Moves the single check image onto the button named heroBtn_ plus id and records the id as
	 * its name; re-checking the current id does nothing. Scene2d's addActor detaches an actor from
	 * its previous parent, so picking a new hero moves the mark rather than adding a second one.
	 * With check false the id is ignored, and the mark is removed and its name cleared.
	 */
	public void heroCheck(String id, boolean check) {
		ImageButton heroBtn = (ImageButton)this.findActor("heroBtn_" + id);
		if (check) {
			if (!heroCheck.getName().equals(id)) {
				heroCheck.setName(id);
				heroCheck.setPosition(20, 15);
				heroBtn.addActor(heroCheck);
			}
		} else {
			heroCheck.remove();
			heroCheck.setName("");
		}
	};
	
	/**
	 * Occupy mode sets the key, clears the selection name and shows count as the cost on the
	 * confirm button, for example 12345 as 12,345. The label and the stone icon are built once, by
	 * whichever init runs first, and reused afterwards.
	 */
	public void init(final String key, final char gradeType, final int count) {
		if (this.levelupBuyTxt == null) {
			this.levelupBuyTxt = new Label("", GameUtils.getLabelStyleNum1());
			this.levelupBuyTxt.setBounds(30, 15, 100, 20);
			this.levelupBuyTxt.setAlignment(Align.center);
			this.shopBtn.addActor(this.levelupBuyTxt);
			
			Image coinImg = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
			coinImg.setPosition(7, 12);
			this.shopBtn.addActor(coinImg);
		}
		
		heroCheck.setName("");
		this.key = key;
		this.levelupBuyTxt.setText(String.format(Locale.KOREA, "%,d", count));
		
		if (beforeGradeType != gradeType) {
			// Drops every old panel before listing the heroes of the requested grade that have
			// isShow set.
			heroTbl.clear();
			
			int cnt = 0;
			JsonValue.JsonIterator iter = heroJson.iterator();
			while (iter.hasNext()) {
				final JsonValue next = iter.next();
				final String heroId = next.name;
				
		        if (next.getChar("gradeType") == gradeType && next.getBoolean("isShow")) {
		        	ImageButton heroBase = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("heroPanel" + gradeType)));
		        	heroBase.setName("heroBtn_" + heroId);
		        	
		        	Image hero = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + heroId));
		        	// Portraits of hero type T and B are drawn 80x80 inset by 5; all others fill
		        	// 90x90 from the left edge.
		        	if (next.getChar("heroType") == 'T' || next.getChar("heroType") == 'B') {
		        		hero.setBounds(5, 5, 80, 80);
		        	} else {
		        		hero.setBounds(0, 5, 90, 90);
		        	}
        			heroBase.addActor(hero);
        			
        			heroTbl.add(heroBase).width(90).height(90).padRight(5).padBottom(5);
        			
        			// Clicking the selected panel deselects it; clicking any other panel moves the
        			// mark there.
        			heroBase.addListener(new ClickListener() {
        				public void clicked(InputEvent event, float x, float y) {
        					SoundManager.getInstance().playSoundUiClick2();
        					
        					if (heroCheck.getName().equals(heroId)) {
        						heroCheck(heroId, false);
        					} else {
        						heroCheck(heroId, true);
        					}
        				}
        			});
        			
        			// Rows break only after the 6th and 12th panel, so 15 heroes give rows of 6, 6
        			// and 3, and any beyond 18 stay on the third row.
        			if (cnt == 5 || cnt == 11) {
        				heroTbl.row();
        			}
        			
        			cnt++;
		        }
			}
		}
	}
	
	/**
	 * Shop mode keeps the shop dialog for the purchase callback, clears the key and any selection,
	 * and lists grade B heroes with isShow set. The title, buy label and grid are built only while
	 * levelupBuyTxt is still null, so a later call keeps whatever grid heroTbl already holds.
	 */
	public void init(final ShopDialog shopDialog) {
		this.shopDialog = shopDialog;
		
		key = "";
		// The id is not used when unchecking, so an empty id simply removes the mark.
		heroCheck("", false);
		
		if (this.levelupBuyTxt == null) {
			this.titleLabel.setText(GameUtils.getLocaleStr("shop.rareHeroSelect"));
			this.levelupBuyTxt = new Label(GameUtils.getLocaleStr("other.buy"), GameUtils.getLabelStyleDefaultTextKo());
			this.levelupBuyTxt.setBounds(0, 15, 140, 20);
			this.levelupBuyTxt.setAlignment(Align.center);
			this.shopBtn.addActor(this.levelupBuyTxt);
			
			int cnt = 0;
			JsonValue.JsonIterator iter = heroJson.iterator();
			while (iter.hasNext()) {
				final JsonValue next = iter.next();
				final String heroId = next.name;
				
		        if (next.getChar("gradeType") == 'B' && next.getBoolean("isShow")) {
		        	ImageButton heroBase = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("heroPanelB")));
		        	heroBase.setName("heroBtn_" + heroId);
		        	
		        	Image hero = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + heroId));
		        	if (next.getChar("heroType") == 'T' || next.getChar("heroType") == 'B') {
		        		hero.setBounds(5, 5, 80, 80);
		        	} else {
		        		hero.setBounds(0, 5, 90, 90);
		        	}
        			heroBase.addActor(hero);
        			
        			heroTbl.add(heroBase).width(90).height(90).padRight(5).padBottom(5);
        			
        			heroBase.addListener(new ClickListener() {
        				public void clicked(InputEvent event, float x, float y) {
        					SoundManager.getInstance().playSoundUiClick2();
        					
        					if (heroCheck.getName().equals(heroId)) {
        						heroCheck(heroId, false);
        					} else {
        						heroCheck(heroId, true);
        					}
        				}
        			});
        			
        			// Same row breaks as the occupy grid, after the 6th and 12th panel.
        			if (cnt == 5 || cnt == 11) {
        				heroTbl.row();
        			}
        			
        			cnt++;
		        }
			}
		}
	}
}
