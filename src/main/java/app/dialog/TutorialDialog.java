/*
 * Runs a modal, scripted tutorial overlay. A phase chooses which sequence runs, and a step marks
 * the position inside that sequence. setPhase and setTargetActor are called first; then onBuild
 * calls setStep(0), which picks the bundle message, places the finger arrow and decides whether a
 * tap on the message box or on the arrow moves things on. The single click listener reads the same
 * phase and step, presses widgets of other registered dialogs by firing a reused touchDown/touchUp
 * pair, switches screens or grants gold, and then calls setStep again or hides. Each frame, draw
 * paints the mirrored guide animation, the message box, a pulsing TOUCH label and a bobbing arrow
 * with a tap effect.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect2.CoinFlyEffect;
import app.effect2.DwarfProgressActor;
import app.monster2.MainScreen;
import app.monster2.TownScreen;
import core2.Time;
import game.audio.HudLabels;
import game.audio.IconActor;
import game.audio.SaveData;
import game.audio.ScreenShake;
import game.audio.SoundManager;
import ui.AppContext;
import util2.DialogRegistry;
import util2.ObjectList;
import util2.Pools;

/**
 * Lookups in the shared dialogs registry are cast straight to concrete types (heroDialog,
 * heroBookDialog, heroDetailDialog, questDialog, treasureDialog, playDialog), so each of those
 * keys must hold a dialog of the matching class, or the listener throws ClassCastException.
 */
public class TutorialDialog extends BaseDialog {

	/**
	 * Widget whose press is simulated at the first arrow step of phases 1, 2, 6, 9 and 13, and at
	 * step 6 of phase 4; when it is null, those steps just advance without pressing anything.
	 */
	Actor targetActor;
	
	/**
	 * Seconds since the last setStep. draw adds the frame delta and uses the total as the clock
	 * for both the idle and the tap animation, so every step change restarts both from their first
	 * frame.
	 */
	float stateTime =0.0f;
	/**
	 * Where the guide character is drawn; the end of setStep chooses it according to flipped.
	 */
	float arrowOffsetX =0, arrowOffsetY =0;
	/**
	 * Size of the first idle frame. draw uses it for every idle frame, so all frames are drawn at
	 * that size.
	 */
	float frameWidth =0, frameHeight =0;
	/**
	 * Chooses the side for the guide and the message box; when it is false, the guide is drawn
	 * mirrored near the left edge and the box sits at x 10.
	 */
	boolean flipped = false;

	/**
	 * Direction of the arrow's bob in draw; setStep resets it to false, so each step starts with
	 * the arrow moving down.
	 */
	boolean bobbingUp = false;	
	/**
	 * setStep writes it together with the arrow's position; draw sets the arrow's y to this value
	 * plus bobOffset and anchors the tap effect 48 above it, so the effect itself does not bob.
	 */
	float arrowY= 0; //화살표 기준 Y
	/**
	 * Moves by 0.2 each frame between about -3 and +3; setStep does not reset it.
	 */
	private float bobOffset = 0f; //왔다갔다 오프셋
	
	/**
	 * True while the message box is the tap target and false while the arrow is; setStep defaults
	 * it to false, and only the message-only steps set it to true.
	 */
	private boolean hintActive;  //메세지 터치로 진행하는 상태
	
	/**
	 * Alpha of the TOUCH label; draw raises it by the frame delta and wraps it to 0.1, and setStep
	 * leaves it unchanged.
	 */
	private float labelAlpha = 0.0f;

	private Table messageTable; //메세지 테이블
	private Label messageLabel; //메세지 라벨
	private Label touchLabel; //touch라벨

	/**
	 * Finger pointer. It is never added as a child, so setStep positions it by hand and draw
	 * paints it only while arrowVisible holds.
	 */
	private IconActor arrow;
	
	/**
	 * draw checks it once per frame, clears it and starts a screen shake; setStep clears it on
	 * every step.
	 */
	private boolean shakeRequested;
	/**
	 * Decides whether draw paints the arrow and its tap effect; setStep sets it to true before
	 * each branch overrides it.
	 */
	private boolean arrowVisible  =false;
	
	/**
	 * phase selects the tutorial sequence and step the position within it. setStep and the click
	 * listener both branch on these, so they must agree on which steps use the message box and
	 * which use the arrow.
	 */
	private int step = 0, phase =0;
	/**
	 * One event object reused for every simulated press: its type is set to touchDown and the
	 * event fired, then set to touchUp and fired again at the same actor.
	 */
	InputEvent touchEvent = new InputEvent();
	
	/**
	 * Registry of the game's dialogs, looked up by key to reach the widgets the tutorial presses.
	 */
	DialogRegistry<String,BaseDialog> dialogs;

	/**
	 * Guide character loop of 12 frames at 0.1 s each, so one cycle lasts 1.2 s.
	 */
	public Animation<TextureRegion> idleAnimation;
	/**
	 * Tap effect loop under the arrow: 9 frames at 0.095 s each, about 0.855 s per cycle.
	 */
	public Animation<TextureRegion> touchAnimation;
	
    /**
     * Builds both animations and all message widgets up front. Both atlases must already be loaded
     * in AssetLoader.assets, and nothing meaningful is shown until setPhase and onBuild choose a
     * step.
     */
    public TutorialDialog(String title, Window.WindowStyle windowStyle, DialogRegistry<String,BaseDialog> dialogs) {
    	super(title, windowStyle);

        // libGDX sends hits outside a modal window's bounds to the window itself, so taps anywhere
        // on screen reach this listener, which then filters them by the box or arrow rectangle.
        setModal(true);      
        setMovable(false);
        setResizable(false);

        this.dialogs = dialogs;
        
        // 기본 에니메이션 객체 초기화
         int totalIdleFrames = 12;
         TextureRegion[] frameIdle = new TextureRegion[totalIdleFrames];
         
         TextureAtlas guideAtlas = AssetLoader.assets.get("image/effect/other/guide.atlas", TextureAtlas.class);

         // Frames are looked up by the names Idle1 to Idle12, and the first frame's size is kept
         // for draw.
         for (int i = 0; i < totalIdleFrames; i++) {
        	frameIdle[i] = guideAtlas.findRegion("Idle" + (i + 1));
             if (i == 0) {
                 // 첫 번째 프레임의 기본 너비와 높이를 설정
                 frameWidth = frameIdle[i].getRegionWidth();
                 frameHeight = frameIdle[i].getRegionHeight();
            }
         }
         idleAnimation = new Animation<>(0.100f, frameIdle);
         
         
         int totalHitFrames = 9;
         TextureRegion[] frameHit = new TextureRegion[totalHitFrames];
         
         TextureAtlas touchAtlas = AssetLoader.assets.get("image/effect/other/touch.atlas", TextureAtlas.class);

         for (int i = 0; i < totalHitFrames; i++) {
        	// Touch frame names start at hit0, unlike the idle frames, which start at 1.
        	frameHit[i] = touchAtlas.findRegion("hit" + i );
         }
         touchAnimation = new Animation<>(0.095f, frameHit);
        
        // The box is never added as a child: draw paints it by hand and setStep moves it, so these
        // first bounds only fix its size of 580 by 160.
        messageTable = new Table(); 
        messageTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("msg_bos_big"))));
       
        messageTable.setBounds(AssetLoader.designWidth/2 + 20, AssetLoader.designHeight/2 - 140, 580, 160); 

        // The message fills the box above a 40-pixel strip at the bottom; setStep replaces the
        // text on every step.
        messageLabel = new Label("", UiHelper.getHintLabelStyle());
        messageLabel.setAlignment(Align.center);
        messageLabel.setBounds(0, 40, messageTable.getWidth(), 110);
        messageTable.addActor(messageLabel);
        
        // draw paints this label by hand, and only on message-box steps. It is not inside the box,
        // so setStep places it in the same coordinates as the box.
        touchLabel = new Label("TOUCH", UiHelper.getCaptionLabelStyle());
        touchLabel.setAlignment(Align.left);
        touchLabel.setColor(Color.CYAN);
        touchLabel.setBounds(0, 10, 92, 20);
        
		// The finger region from the icon atlas becomes the pointer actor.
		TextureRegion tr = UiHelper.getAtlas("icon").findRegion("finger");
		arrow = new IconActor(tr, 20,0,0);
        
        // One listener handles every tap. On message-box steps it checks the box rectangle,
        // otherwise the arrow rectangle, and then branches on phase and step.
        addListener(new ClickListener() {
        	
            @Override
            public void clicked(InputEvent event, float x, float y) {
                
            	if (hintActive) {
                	// 메세지 테이블 영역 밖 클릭은 무시
                	if (x < messageTable.getX() || x >= messageTable.getX() + messageTable.getWidth()) return;
                	if (y < messageTable.getY() || y >= messageTable.getY() + messageTable.getHeight()) return;
            		// Phase 4 uses the box only at step 0; a box tap at any other step of phase 4
            		// does nothing.
            		if (phase==4) {
                    	if (step== 0) {
                    		setStep(1); //win창 닫지않고 다음단계로
                        }       		
            		}
                    else if (phase==0 || phase ==6 || phase ==7 || phase ==8 || phase ==9  || phase ==11
                    		|| phase ==12  || phase ==13) {
                    	// Message-only steps that lead on to another step are handled first; the
                    	// remaining cases of these phases end the tutorial by hiding.
                    	if (phase ==9 && step==1) {
                    		setStep(2);
                    	}
                    	else if (phase ==12 && step==2) {
                    		setStep(3);
                    	}
                    	else if (phase ==13 && step==1) {
                    		setStep(2);
                    	}
                    	else if (phase==0) {
                    		// Phase 0 uses the box at steps 0, 3 and 4: step 0 goes to arrow step
                    		// 1, step 3 goes to 4, and step 4 resumes the game before hiding.
                    		if (step==0) {
                                setStep(1); 
                    		}else if (step==3) {
                    			setStep(4);
                    		}
                    		else {
                    			// Clears the shared pause flag before hiding; no other branch in
                    			// this listener touches it.
                    			UiHelper.isPause=false;
                            	hide(null);  
                    		}
                        }  
                    	else {
                        	hide(null);  
                        }  

                    	
                    }else if (phase ==10) {
                			// Phase 10 uses the box only for its reward. The whole block sits in
                			// one try, so a failure anywhere is printed and the step still moves
                			// to 3.
                			try {
                				// Adds 10000 gold first and then refreshes the HUD, so the label
                				// shows the updated value.
                				SaveData.getInstance().addGold(true, 10000L); //골드바로 추가
                				HudLabels.getInstance().refreshGold();//데이터 업데이트 후 UI 리프레시 호출
                					
                				
 								// The pooled coin effect starts at x 220, half the design height
 								// up. It is added to UiHelper.sceneActors when that list exists,
 								// and also to this dialog.
 								CoinFlyEffect coinFly  = Pools.obtain(CoinFlyEffect.class); //코인이펙트
 								coinFly.start(220, AssetLoader.designHeight/2 ,'G', "");
 								
								ObjectList act = UiHelper.sceneActors;
								if (act != null) {
									act.add(coinFly);
								}
								addActor(coinFly);
								
                				SoundManager.getInstance().playSoundIfIdle("glassbell");//사운드 시작
                				
								// Enables the hero detail dialog's evolve button if it is
								// disabled, so step 3 has a working button to press.
								HeroDetailDialog dlg = (HeroDetailDialog) dialogs.get("heroDetailDialog"); //에볼루션 활성화
								if (dlg != null) {
								    Button evolveBtn = dlg.evolveButton;
								    if (evolveBtn != null && evolveBtn.isDisabled()) {
								        evolveBtn.setDisabled(false);
								    }
								}
                			
                			} catch (Exception e) {
                				e.printStackTrace();
                			}
                			
                			setStep(3);  //골드클릭 후 다음스텝
                    } 
            		
            	} else {
            		// 화살표 영역 안을 클릭했을 때만 진행
            		if (x < arrow.getX() || x >= arrow.getX() + arrow.getWidth()) return;
            		// Arrow steps react only to taps inside the arrow's current bounds; draw bobs
            		// the arrow by up to 3 pixels, so those bounds shift slightly from frame to
            		// frame.
            		if (y < arrow.getY() || y >= arrow.getY() + arrow.getHeight()) return;
            		
         
                    // Phase 0's arrow steps 1 and 2 only advance; the arrow just points at the
                    // wizard and knight buttons.
                    if (phase==0) {
                    	if (step == 1) {
                        	setStep(2); 
                    	}
                    	else if (step == 2) {
                        	setStep(3);
                    	}

                    }else if (phase==1) {
                    	// Each arrow step of phase 1 simulates one press and then advances: the
                    	// target button, then the archer, wizard and knight checkboxes in the hero
                    	// dialog's scroll, then the exit button.
                    	if (step == 0) { 
                    		// The target is pressed only if it is an ImageButton; the step
                    		// advances either way.
                    		if (targetActor != null) {
                    			if(targetActor instanceof ImageButton) {
                            		ImageButton targetBtn = (ImageButton) targetActor;
                                    
                                    // 시뮬레이션 버튼 클릭
                                    touchEvent.setType(InputEvent.Type.touchDown);
                                    targetBtn.fire(touchEvent);
                                    touchEvent.setType(InputEvent.Type.touchUp);
                                    targetBtn.fire(touchEvent);
                        		}
                    		}
                        	setStep(1); 
                		}
                    	else if (step == 1) {
                    		// The checkbox is looked up by name in the hero dialog's scroll only
                    		// while that dialog is on a stage; otherwise nothing is pressed, but
                    		// the step still advances.
                    		HeroDialog dlg = (HeroDialog) dialogs.get("heroDialog");
                    		if (dlg != null) {
                    			if (dlg.getStage()!=null) {
                    				if(dlg.heroScroll !=null) {
                    					Actor actor = ((Group) dlg.heroScroll ).findActor("archer_checkbox");
                    					if (actor != null) {
                    						touchEvent.setType(InputEvent.Type.touchDown);
                    						actor.fire(touchEvent);
                    						touchEvent.setType(InputEvent.Type.touchUp);
                    						actor.fire(touchEvent);
                    					}
                    				}
                    			}
                    		}
                        	setStep(2); 
                    	}else if (step == 2) {
                			HeroDialog dlg = (HeroDialog) dialogs.get("heroDialog");
                			if (dlg != null) {
                				if (dlg.getStage()!=null) {
                					if(dlg.heroScroll !=null) {
                						Actor actor = ((Group) dlg.heroScroll ).findActor("wizard_checkbox");//마법사 세팅 - 선택
                						if (actor != null) {
                							touchEvent.setType(InputEvent.Type.touchDown);
                							actor.fire(touchEvent);
                							touchEvent.setType(InputEvent.Type.touchUp);
                							actor.fire(touchEvent);
                						}
                					}
                				}
                			}
                			setStep(3);
                    	}else if (step == 3) {
                			HeroDialog dlg = (HeroDialog) dialogs.get("heroDialog");
                			if (dlg != null) {
                				if (dlg.getStage()!=null) {
                					if(dlg.heroScroll !=null) {
                						Actor actor = ((Group) dlg.heroScroll ).findActor("knight_checkbox");//나이트 세팅 - 선택
                						if (actor != null) {
                							touchEvent.setType(InputEvent.Type.touchDown);
                							actor.fire(touchEvent);
                							touchEvent.setType(InputEvent.Type.touchUp);
                							actor.fire(touchEvent);
                						}
                					}
                				}
                			}
                			setStep(4);
                    	}else if (step == 4) { //히어로 닫기
                			HeroDialog dlg = (HeroDialog) dialogs.get("heroDialog");
                			if (dlg != null) {
                				if (dlg.getStage()!=null) {
                					// Presses the exit button found by name, or hides the hero
                					// dialog directly if no such button exists.
                					Actor exitActor = dlg.findActor("exitBtn");
                					if (exitActor != null) {
                						touchEvent.setType(InputEvent.Type.touchDown);
                						exitActor.fire(touchEvent);
                						touchEvent.setType(InputEvent.Type.touchUp);
                						exitActor.fire(touchEvent);
                					}else {
                						dlg.hide(null);
                					}
                				}
                			}
                			setStep(5);
                    	}else {
                    		// Step 5 and above open the play dialog and end the tutorial.
                    		UiHelper.showPlayDialog((AppContext)Time.game.getAppContext(), getStage(), dialogs, 0);
                    		hide(null);
                		} 


                    }else if (phase==2) {
                    	// Phase 2 presses the target, then the quest dialog's btn_Q, and then
                    	// hides.
                    	if (step == 0) {
                    		if (targetActor != null) {
                        		touchEvent.setType(InputEvent.Type.touchDown);
                        		targetActor.fire(touchEvent);
                        		touchEvent.setType(InputEvent.Type.touchUp);
                        		targetActor.fire(touchEvent);
                    		}
                        	setStep(1); 
                    	}else if (step == 1) {
                    		if (dialogs != null) {
                				QuestDialog dlg = (QuestDialog) dialogs.get("questDialog");
                				if(dlg != null) {
                					Actor actor = dlg.mainTable.findActor("btn_Q"); 
                					if (actor != null) {
                						touchEvent.setType(InputEvent.Type.touchDown);
                						actor.fire(touchEvent);
                						touchEvent.setType(InputEvent.Type.touchUp);
                						actor.fire(touchEvent);
                					}
                				}
                			}

                    		hide(null);
                    	}
                    }else if (phase==3) {

                		// Phase 3 ignores the step: any arrow tap switches to a new TownScreen
                		// built from the context's screen data, then hides.
                		AppContext gc = (AppContext)Time.game.getAppContext();
                		gc.setScreen( new TownScreen(gc, gc.screenData) );
                		
                    	hide(null);
                    	
                    }else if (phase==4) {
                    	// Steps 1 to 5 only move the pointer across the screen; step 6 presses the
                    	// target and step 7 returns to the main screen.
                    	if (step== 1) {
                        	setStep(2); 
                    	}else if (step== 2) {
                        	setStep(3); 
                    	}else if (step== 3) {
                        	setStep(4); 
                    	}else if (step== 4) {
                        	setStep(5); 
                    	}else if (step== 5) {
                        	setStep(6); 
                        }else if (step== 6) {
                    		// The target is pressed only if it is a DwarfProgressActor.
                    		if (targetActor != null) {
                    			if( targetActor instanceof DwarfProgressActor) {
                    				DwarfProgressActor targetBtn = (DwarfProgressActor) targetActor;
                                    // 시뮬레이션 버튼 클릭
                                    touchEvent.setType(InputEvent.Type.touchDown);
                                    targetBtn.fire(touchEvent);
                                    touchEvent.setType(InputEvent.Type.touchUp);
                                    targetBtn.fire(touchEvent);
                        		}
                    		}
                        	setStep(7); 
                        }else if (step== 7) { //메인 화면 복귀
                        	// Clears the shared server time token, then switches to a new
                        	// MainScreen created with 'H'.
                        	UiHelper.serverTimeToken=null;
                    		AppContext gc = (AppContext)Time.game.getAppContext();
                    		gc.setScreen( new MainScreen(gc, 'H') );
                    		
                        	hide(null);
                    	}

                    }else if (phase==5) {
                		// Phase 5 opens the hero book and scrolls to the ninja row, opens the
                		// ninja panel, then presses evolve and hides.
                		if (step== 0) {
                			com.badlogic.gdx.scenes.scene2d.Stage stage = getStage();
                			Group root = stage.getRoot();
                			// The hero book button is searched for in the whole stage root; the
                			// scroll runs only if that button exists, right after its simulated
                			// press.
                			Actor actor = root.findActor("heroBookBtn");
                			if (actor != null) {
                				touchEvent.setType(InputEvent.Type.touchDown);
                				actor.fire(touchEvent);
                				touchEvent.setType(InputEvent.Type.touchUp);
                				actor.fire(touchEvent);
                				
    	            			if (dialogs != null) {
    	            				HeroBookDialog dlg = (HeroBookDialog) dialogs.get("heroBookDialog"); 
    		            			if (dlg != null) {
    		            				ScrollPane heroScroll = dlg.heroScroll;
    		            				if (heroScroll != null) {
    		            					Table tbl = (Table) heroScroll.findActor("tbl_ninja");

    		            					if (tbl != null) {
    			            			        // scrollTo gets a rectangle that starts at the row
    			            			        // table's y, has the pane's visible size and keeps
    			            			        // the current horizontal scroll.
    			            			        float targetY = tbl.getY(); // 이동하고 싶은  y (스크롤 Y는 좌하단 기준) 
    			            			        heroScroll.scrollTo(
    			            			        	heroScroll.getScrollX(), targetY,
    			            			            heroScroll.getScrollWidth(), heroScroll.getScrollHeight()
    			            			        );
    		            					}
    		            				}
    		            			}
    	            			}
                			}
    	                	setStep(1); 
                		}else if (step== 1) {
                			if (dialogs != null) {
                				HeroBookDialog dlg = (HeroBookDialog) dialogs.get("heroBookDialog"); 
                				if(dlg != null) {
                					if(dlg.heroScroll !=null) {
                						// Presses the ninja panel found by name in the book's
                						// scroll; the next step then fetches the hero detail
                						// dialog from the registry.
                						Actor targetS = ((Group) dlg.heroScroll ).findActor("heroPanel_ninja");
                						
                						if (targetS != null) {
                							touchEvent.setType(InputEvent.Type.touchDown);
                							targetS.fire(touchEvent);
                							touchEvent.setType(InputEvent.Type.touchUp);
                							targetS.fire(touchEvent);
                						}
                					}
                				}
                			}
                        	setStep(2);
                		}else if (step== 2) {

                			// Presses evolve on the hero detail dialog and ends phase 5.
                			HeroDetailDialog dlg = (HeroDetailDialog) dialogs.get("heroDetailDialog"); 
                			if (dlg != null) {
                				Actor actor = dlg.evolveButton;
                				if (actor != null) {
                					touchEvent.setType(InputEvent.Type.touchDown);
                					actor.fire(touchEvent);
                					touchEvent.setType(InputEvent.Type.touchUp);
                					actor.fire(touchEvent);
                				}
                			}
                        	
                        	hide(null);
                    	}
                    }else if (phase==6) {
                    	if (step== 0) {
                    		if (targetActor != null) {
                    			// Like phase 1's first step, only an ImageButton target is
                    			// pressed; step 1 shows only the message, and a box tap there
                    			// hides the dialog.
                    			if(targetActor instanceof ImageButton) {
                            		ImageButton targetBtn = (ImageButton) targetActor;
                                    // 클릭
                                    touchEvent.setType(InputEvent.Type.touchDown);
                                    targetBtn.fire(touchEvent);
                                    touchEvent.setType(InputEvent.Type.touchUp);
                                    targetBtn.fire(touchEvent);
                        		}
                    		}
                        	setStep(1); 
                    	}else if (step== 1) {
                        	hide(null);
                    	}

                    }else if (phase == 7 || phase == 8) { //7:장착아이템  8:스킬
                		// Phases 7 and 8 share a path: open the hero book and scroll to the wizard
                		// row, open the archer panel, then press the item tab for phase 7 or the
                		// skill tab for phase 8.
                		if (step== 0) {
                			com.badlogic.gdx.scenes.scene2d.Stage stage = getStage();
                			Group root = stage.getRoot();
                			Actor actor = root.findActor("heroBookBtn");
                			if (actor != null) {
                				touchEvent.setType(InputEvent.Type.touchDown);
                				actor.fire(touchEvent);
                				touchEvent.setType(InputEvent.Type.touchUp);
                				actor.fire(touchEvent);

    	            			if (dialogs != null) {
    	            				HeroBookDialog dlg = (HeroBookDialog) dialogs.get("heroBookDialog"); 
    		            			if (dlg != null) {
    		            				ScrollPane heroScroll = dlg.heroScroll;
    		            				if (heroScroll != null) {
    		            					Table tbl = (Table) heroScroll.findActor("tbl_wizard");

    		            					if (tbl != null) {
    			            			        heroScroll.scrollTo(
    			            			        	heroScroll.getScrollX(), tbl.getY(),
    			            			            heroScroll.getScrollWidth(), heroScroll.getScrollHeight()
    			            			        );
    		            					}
    		            				}
    		            			}
    	            			}
                			}
                        	setStep(1); 
                		}else if (step== 1) {

                			if (dialogs != null) {
                				HeroBookDialog dlg = (HeroBookDialog) dialogs.get("heroBookDialog"); 
    	            			if (dlg != null) {
    	            				if(dlg.heroScroll !=null) {
    	            					Actor targetS = ((Group) dlg.heroScroll ).findActor("heroPanel_archer");
    	            					if (targetS != null) {
    	            						touchEvent.setType(InputEvent.Type.touchDown);
    	            						targetS.fire(touchEvent);
    	            						touchEvent.setType(InputEvent.Type.touchUp);
    	            						targetS.fire(touchEvent);
    	            					}
    	            				}
    	            			}
    	            			
                			}
                        	setStep(2); 
                		}else if (step== 2) {
                			if (dialogs != null) {
                				HeroDetailDialog dlg = (HeroDetailDialog) dialogs.get("heroDetailDialog"); 
                				if (dlg != null) {
                					Actor targetTap = null;
                					if (phase == 7) {
                						targetTap = dlg.itemTabButton; //장비탭
                					}else if (phase == 8) {
                						targetTap = dlg.skillTab; //스킬탭
                					}
                					
									if (targetTap != null) {
										touchEvent.setType(InputEvent.Type.touchDown);
										targetTap.fire(touchEvent);
										touchEvent.setType(InputEvent.Type.touchUp);
										targetTap.fire(touchEvent);
									}
                				}
                			}
                        	setStep(3);
                		}
                    	
                    }else if (phase ==9) { 
                    	// Phase 9 presses an ImageButton target at step 0 and leaves step 1 to the
                    	// message box; at step 2 it presses the treasure dialog's itemImg_I01 and
                    	// moves to the closing message.
                    	if (step== 0) {
                    		if (targetActor != null) {
                    			if(targetActor instanceof ImageButton) {
                            		ImageButton targetBtn = (ImageButton) targetActor;
                                    
                                    // 시뮬레이션 버튼 클릭
                                    touchEvent.setType(InputEvent.Type.touchDown);
                                    targetBtn.fire(touchEvent);
                                    touchEvent.setType(InputEvent.Type.touchUp);
                                    targetBtn.fire(touchEvent);
                        		}
                    		}
                        	setStep(1); 
                		}else if (step== 2) {
                			
                			if (dialogs != null) {
                				TreasureUpgradeDialog dlg = (TreasureUpgradeDialog) dialogs.get("treasureDialog");
    	            			if (dlg != null) {
    	            				Actor table = dlg.findActor("itemImg_I01");
    	            				if (table != null) {
    	            					touchEvent.setType(InputEvent.Type.touchDown);
    	            					table.fire(touchEvent);
    	            					touchEvent.setType(InputEvent.Type.touchUp);
    	            					table.fire(touchEvent);
    	            				}
    	            				
    	            			}
                			}
                        	
                        	setStep(3);
                		}
                    }else if (phase ==10) { 
                    	// Phase 10 opens the hero book and scrolls to the wizard row at step 0,
                    	// opens the wizard panel at step 1, leaves step 2 to the reward tap, and
                    	// presses evolve at step 3 before hiding.
                    	if (step== 0) {
                			com.badlogic.gdx.scenes.scene2d.Stage stage = getStage();
                			Group root = stage.getRoot();
                			Actor heroBtnActor = root.findActor("heroBookBtn");
                			if (heroBtnActor != null) {
                				touchEvent.setType(InputEvent.Type.touchDown);
                				heroBtnActor.fire(touchEvent);
                				touchEvent.setType(InputEvent.Type.touchUp);
                				heroBtnActor.fire(touchEvent);

    	            			if (dialogs != null) {
    	            				HeroBookDialog dlg = (HeroBookDialog) dialogs.get("heroBookDialog"); 
    		            			if (dlg != null) {
    		            				ScrollPane heroScroll = dlg.heroScroll;
		            					// Unlike phases 5, 7 and 8, this path uses heroScroll and
		            					// the row table without null checks, so both must exist
		            					// once the book is registered.
		            					Table tbl = (Table) heroScroll.findActor("tbl_wizard");

		            			        float targetY = tbl.getY(); // 이동하고 싶은  y (스크롤 Y는 좌하단 기준) 
		            			        heroScroll.scrollTo(
		            			        	heroScroll.getScrollX(), targetY,
		            			            heroScroll.getScrollWidth(), heroScroll.getScrollHeight()
		            			        );
    		            			}
    	            			}
    	            			

                			}
    	                	setStep(1); 
                			
                		}else if (step== 1) {
                			if (dialogs != null) {
                				HeroBookDialog dlg = (HeroBookDialog) dialogs.get("heroBookDialog"); 
    	            			if (dlg != null) {
	            					Actor targetS = dlg.heroScroll.findActor("heroPanel_wizard"); //마법사
	            					
	            					if (targetS != null) {
	            						touchEvent.setType(InputEvent.Type.touchDown);
	            						targetS.fire(touchEvent);
	            						touchEvent.setType(InputEvent.Type.touchUp);
	            						targetS.fire(touchEvent);
	            					}
    	            			}
                			}
                        	setStep(2);
                		}else if (step== 3) {
                			HeroDetailDialog dlg = (HeroDetailDialog) dialogs.get("heroDetailDialog"); 
                			if (dlg != null) {
                				Actor actor = dlg.evolveButton;
                				if (actor != null) {
                					touchEvent.setType(InputEvent.Type.touchDown);
                					actor.fire(touchEvent);
                					touchEvent.setType(InputEvent.Type.touchUp);
                					actor.fire(touchEvent);
                				}
                			}
                        	
                        	hide(null);
                		}
                    }else if (phase ==11) {
                		// Phases 11 and 12 open the play dialog at step 0 and switch it to a tab
                		// at step 1: the boss tab for 11, the infinite tab for 12.
                		if (step== 0) {
                			UiHelper.showPlayDialog((AppContext)Time.game.getAppContext(), getStage(), dialogs, 0);
	                		
	                    	setStep(1); 
                		}else if (step== 1) {
                			if(dialogs != null) {
	                			PlayDialog dlg = (PlayDialog) dialogs.get("playDialog");
	                			if (dlg != null) {
	                				if (dlg.bossTab != null) {
	                					dlg.bossTab.setChecked(true); //bos탭로 전환
	                				}
	                			}
                			}
	                        	
	                    	setStep(2);
                    	}

                	}else if (phase== 12) {
                		if (step== 0) {
                			UiHelper.showPlayDialog((AppContext)Time.game.getAppContext(), getStage(), dialogs, 0);
	                		
	                    	setStep(1); 
                		}else if (step== 1) {
                			if (dialogs != null) {
	                			PlayDialog dlg = (PlayDialog) dialogs.get("playDialog");
	                			if (dlg != null) {
	                				if (dlg.infiniteTab != null) {
	                					dlg.infiniteTab.setChecked(true); //무한탭로 전환
	                				}
	                			}
                			}
                	
	                        	
	                    	setStep(2);
                    	}
                	}else if (phase== 13) {
                		// Phase 13 presses the target after only a null check, with no type check,
                		// and then moves on to its message steps.
                		if (step== 0) {
                			if (targetActor != null && targetActor != null) {
                				Actor actor = targetActor;
								touchEvent.setType(InputEvent.Type.touchDown);
								actor.fire(touchEvent);
								touchEvent.setType(InputEvent.Type.touchUp);
								actor.fire(touchEvent);
                			}
	                		
	                    	setStep(1); 
	                    	
                		}
                	}
                	
                    else {
                    	// A phase with no branch here ends the tutorial on the first arrow tap.
                    	hide(null);
                	}
            	}
            }
        });
    }

    	/**
    	 * Each run starts at step 0; the phase must already be set, because setStep reads it
    	 * immediately.
    	 */
    	@Override
    	public void onBuild() {
    		setStep(0);
    	}

    // 단계 변경 및 UI 업데이트
    public void setStep(int st) {
    	// Every step starts from the same defaults (animations restarted, arrow shown and bobbing
    	// down, arrow taps expected, no shake), and the branches below override only what differs.
    	stateTime =0;
    	bobbingUp = false;
    	arrowVisible = true;
    	hintActive = false;
    	shakeRequested = false;
    	step = st;
    	// Each branch picks the bundle key for the message and, on arrow steps, sets arrowY and
    	// the arrow's position together, so the bob in draw uses the same baseline.
    	if (phase==0 ) { 

        	if (st==0) {
        		arrowVisible = false;
        		hintActive = true;
            	messageLabel.setText(UiHelper.getBundle().get("tutorial37"));
        	}else if (st==1) {
        		arrowVisible = true;
            	messageLabel.setText(UiHelper.getBundle().get("tutorial38"));

    			Stage stage = getStage();
    			Group root = stage.getRoot();
    			// Points at the wizard button found in the stage root: for a button at (100, 200),
    			// the arrow goes to (470, 170) and arrowY to 170; without the button it falls back
    			// to fixed coordinates.
    			Actor wizardbtn = root.findActor("btn_wizard");
    			if (wizardbtn != null) {
    				arrowY = wizardbtn.getY() -30;
    				arrow.setPosition(wizardbtn.getX() + 370, arrowY);

    			}else {
    				arrowY = -35;
                    arrow.setPosition(605, -35);
    			}        		
        	}else if (st==2) {
        		arrowVisible = true;
            	messageLabel.setText(UiHelper.getBundle().get("tutorial39"));
            	

    			Stage stage = getStage();
    			Group root = stage.getRoot();
    			Actor knightbtn = root.findActor("btn_knight");
    			if (knightbtn != null) {
    				arrowY = knightbtn.getY() - 30;
    				arrow.setPosition(knightbtn.getX() + 370, arrowY);

    			}else {
    				arrowY = -35;
                    arrow.setPosition(685, -35);
    			}
        		
        	}else if (st==3) {
        		// Steps 3 and 4 show only the message; the listener's box branch moves 3 to 4 and
        		// resumes play at 4.
        		arrowVisible = false;
        		hintActive = true;
        		messageLabel.setText(UiHelper.getBundle().get("tutorial40"));
        		
        	}else if (st==4) {
        		arrowVisible = false;
        		hintActive = true;
            	messageLabel.setText(UiHelper.getBundle().get("tutorial41"));
        	}
    	}else if (phase==1 ) {
        	// Phases 1 to 4 put the guide on the left; later phases keep whatever value flipped
        	// already holds.
        	flipped = false;
        	if (st==0) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial1"));

            	// Steps 1 to 3 share message tutorial2 and the same x; only arrowY moves down by
            	// 130 each time (424, 294, 164), one position per checkbox press in the listener.
            	arrowY = AssetLoader.designHeight/2 + 15;
                arrow.setPosition(AssetLoader.designWidth - 80, arrowY);
        	}else if (st==1) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial2"));

            	arrowY =	424;
                arrow.setPosition(AssetLoader.designWidth - 558, arrowY);
        	}else if (st==2) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial2"));

            	arrowY =	294;
                arrow.setPosition(AssetLoader.designWidth - 558, arrowY); 
        	}else if (st==3) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial2"));
            	
            	arrowY =	164;
                arrow.setPosition(AssetLoader.designWidth - 558, arrowY); 
        	}else if (st==4) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial3"));

            	arrowY =	545;
                arrow.setPosition(1135, arrowY); 
        	}else {
            	// Any step from 5 up shows tutorial4 with the arrow near the bottom right.
            	messageLabel.setText(UiHelper.getBundle().get("tutorial4"));

            	arrowY= - 5;
                arrow.setPosition(AssetLoader.designWidth - 105, arrowY);
        	}
    		
    	}else if (phase==2 ) {
        	flipped = false;
        	if (st==0) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial5_1"));
            	

            	arrowY = AssetLoader.designHeight - 115;
                arrow.setPosition(AssetLoader.designWidth - 140, arrowY);
                
            	arrowVisible = true;
        	} 
        	// Tests step rather than st; step was already set to st above, so this is the same
        	// test.
        	if (step==1) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial5_2"));
            	
            	arrowY = AssetLoader.designHeight - 390;
                arrow.setPosition(AssetLoader.designWidth - 530, arrowY); 
                
            	arrowVisible = true;
        	}
    		
    	}else if (phase==3 ) {
        	// Phase 3 has a single step, so st is ignored.
        	flipped = false;
        	messageLabel.setText(UiHelper.getBundle().get("tutorial6"));

        	arrowY = AssetLoader.designHeight - 125;
			arrow.setPosition(75, arrowY);
    		
    	}else if (phase==4 ) {
        	flipped = false;
        	// Step 0 is phase 4's only message-box step; steps 1 to 7 all show the arrow.
        	if (st==0) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial7"));

            	arrowVisible = false;
            	hintActive = true;
        	}else if (st==1) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial8"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight / 2;
				arrow.setPosition(AssetLoader.designWidth - 155, arrowY);
        	}else if (st==2) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial9_1"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight / 2 + 20;
				arrow.setPosition(AssetLoader.designWidth / 2 + 15, arrowY);
        	}else if (st==3) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial9_2"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight / 2 - 20;
				arrow.setPosition(AssetLoader.designWidth / 2 - 365, arrowY);
        	}else if (st==4) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial9_3"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight / 2 - 130;
				arrow.setPosition(70, arrowY);
        	}else if (st==5) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial9_4"));

            	arrowVisible = true;
            	arrowY = 90;
				arrow.setPosition(AssetLoader.designWidth - 140, arrowY);
        	}else if (st==6) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial10"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight / 2 + 125;
				arrow.setPosition(AssetLoader.designWidth - 150, arrowY);
        	}else if (st==7) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial11"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 120;
				arrow.setPosition(75, arrowY);
        	}
    		
    	}else if (phase==5 ) {
        	if (st==0) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial12"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 125;
				arrow.setPosition(AssetLoader.designWidth - 210, arrowY);

        	}else if (st==1) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial13"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 360;
				arrow.setPosition(770, arrowY);
        	}else if (st==2) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial14"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 330;
				arrow.setPosition(930, arrowY);
        	}
    		
    	}else if (phase==6 ) {
        	if (st==0) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial15"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight / 2 + 100;
				arrow.setPosition(AssetLoader.designWidth - 80, arrowY);
        	} else if (st==1) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial16"));

            	arrowVisible = false;
            	hintActive = true;
        	}

    		
    	}else if (phase==7 ) {
        	// Phases 7 and 8 differ only in their messages and in the arrow's x at step 2: 740 for
        	// the item tab, 615 for the skill tab.
        	if (st==0) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial17"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 125;
				arrow.setPosition(AssetLoader.designWidth - 210, arrowY);

        	}else if (st==1) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial13"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 360;
				arrow.setPosition(300, arrowY);
        	}else if (st==2) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial18"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 200;
				arrow.setPosition(740, arrowY);
        	}else if (st==3) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial19"));

            	arrowVisible = false;
            	hintActive = true;
        	}
    		
    	}else if (phase==8 ) {
        	if (st==0) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial20"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 125;
				arrow.setPosition(AssetLoader.designWidth - 210, arrowY);

        	}else if (st==1) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial13"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 360;
				arrow.setPosition(300, arrowY);

        	}else if (st==2) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial21"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 200;
				arrow.setPosition(615, arrowY);

        	}else if (st==3) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial22"));
            	
            	arrowVisible = false;
            	hintActive = true;

        	}
    		
    	}else if (phase==9 ) { 
        	if (st==0) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial33"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight / 2 - 150;
				arrow.setPosition(AssetLoader.designWidth - 80, arrowY);
        	}if (step==1) {
        		arrowVisible = false;
        		hintActive = true;
            	
            	messageLabel.setText(UiHelper.getBundle().get("tutorial34"));
            	
    		}if (step==2) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial35"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight / 2 + 100;
				arrow.setPosition(AssetLoader.designWidth - 630, arrowY);
				
    		}if (step==3) {
        		arrowVisible = false;
        		hintActive = true;
            	
            	messageLabel.setText(UiHelper.getBundle().get("tutorial36"));


        	}
    		
    	} else if (phase==10 ) { 

    		
        	// Step 2 is the reward step: a box tap there grants gold in the listener, and step 3
        	// then points at evolve.
        	if (st==0) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial23"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 125;
				arrow.setPosition(AssetLoader.designWidth - 210, arrowY);
        	}else if (st==1) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial13"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 360;
				arrow.setPosition(450, arrowY);
        	}else if (st==2) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial24"));
            	
            	arrowVisible = false;
            	hintActive = true;
        	}else if (st==3) {
            	messageLabel.setText(UiHelper.getBundle().get("tutorial25"));

            	arrowVisible = true;
            	arrowY = AssetLoader.designHeight - 330;
				arrow.setPosition(930, arrowY);
        	}
    		
    	} else if (phase==11 ) {
        	if (st==0) {
        		arrowVisible = true;

            	messageLabel.setText(UiHelper.getBundle().get("tutorial26"));

            	arrowY = - 5;
                arrow.setPosition(AssetLoader.designWidth - 105, arrowY);	
        	}
        	if (step==1) {
        		arrowVisible = true;

            	messageLabel.setText(UiHelper.getBundle().get("tutorial27"));

            	arrowY = 500;
                arrow.setPosition(AssetLoader.designWidth - 805, arrowY);
                
        	}
        	// Step 2 closes phase 11 through the listener's box branch, which hides the dialog.
        	if (step==2) {
        		arrowVisible = false;
        		hintActive = true;

            	messageLabel.setText(UiHelper.getBundle().get("tutorial28"));
            	
        	}

    		
    	} else if (phase==12 ) {
        	if (st==0) {
        		arrowVisible = true;

            	messageLabel.setText(UiHelper.getBundle().get("tutorial29"));

            	arrowY = - 5;
                arrow.setPosition(AssetLoader.designWidth - 105, arrowY);	
        	}
        	if (step==1) {
        		arrowVisible = true;

            	messageLabel.setText(UiHelper.getBundle().get("tutorial30"));

            	arrowY = 500;
                arrow.setPosition(AssetLoader.designWidth - 685, arrowY);
                
        	}
        	if (step==2) {
        		arrowVisible = false;
        		hintActive = true;

            	messageLabel.setText(UiHelper.getBundle().get("tutorial31"));
            	
        	}
        	// Phase 12 has two message steps: a box tap at step 2 goes to 3, and a box tap at step
        	// 3 hides.
        	if (step==3) {
        		arrowVisible = false;
        		hintActive = true;

            	messageLabel.setText(UiHelper.getBundle().get("tutorial32"));
            	
        	}
        	
    		
    	}else if (phase==13 ) {
        	// Phase 13 points at the target once and then shows two message steps; the box branch
        	// moves step 1 to 2 and hides at step 2.
        	if (st==0) {
        		arrowVisible = true;

            	messageLabel.setText(UiHelper.getBundle().get("tutorial42"));

            	arrowY = - 15;
                arrow.setPosition(AssetLoader.designWidth - 235, arrowY);	
        	}else if (st==1) {
        		arrowVisible = false;
        		hintActive = true;
        		
            	messageLabel.setText(UiHelper.getBundle().get("tutorial43"));
            	
        	}else if (st==2) {
        		arrowVisible = false;
        		hintActive = true;
        		
            	messageLabel.setText(UiHelper.getBundle().get("tutorial44"));
            	
        	}
        	
    	}
    	
    	
        // Fires a touchDown/touchUp pair at the dialog itself through the shared touchEvent, but
        // only once the dialog is on a stage.
        if (getStage()!=null) {
    		touchEvent.setType(InputEvent.Type.touchDown);
    		fire(touchEvent);
    		touchEvent.setType(InputEvent.Type.touchUp);
    		fire(touchEvent);
    	}

    	// The guide offsets and the box position are applied after every step, so a change to
    	// flipped takes effect immediately.
    	if (flipped) {
    		arrowOffsetX = AssetLoader.designWidth - 250;
            arrowOffsetY = -30;
        	messageTable.setPosition(AssetLoader.designWidth - 280, AssetLoader.designHeight/2 - 140);
    	}else {
        	// Left layout: the guide sits at (-30, -30) and the box at x 10, with its bottom 140
        	// below the vertical centre.
        	arrowOffsetX = -30;
            arrowOffsetY = -30;
        	messageTable.setPosition(10, AssetLoader.designHeight/2 - 140);
        	// The TOUCH label moves only on message steps in the left layout. With the box at y
        	// designHeight/2 - 140, the label's y of designHeight/2 - 15 puts it 125 above the
        	// box's bottom, and x 515 puts it 505 into the 580-wide box.
        	if (hintActive) {
        		touchLabel.setPosition(515, AssetLoader.designHeight/2 - 15);
        	}
    	}
    	
    	// Undoes the hiding done in hide, so a reused dialog shows its arrow again; whether the
    	// arrow is painted still depends on arrowVisible.
    	arrow.setVisible(true);
    }


    // 타겟 액터 설정
    public void setTargetActor(Actor targetActor) {
    	// Only stored here; the listener reads it at its first arrow step.
    	this.targetActor = targetActor;
    }

    // 단계 설정
    public void setPhase(int phase) {
    	// Only stores the phase; the message and arrow change at the next setStep, so call this
    	// before onBuild or follow it with setStep.
    	this.phase = phase;
    }

    // UI 렌더링
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The dialog itself draws first; the guide, message box, TOUCH label and arrow are then
        // painted on top, in that order.
        super.draw(batch, parentAlpha);
        // 캐릭터 애니메이션 업데이트
        stateTime += Time.clock.getDelta();
        // Lookup with looping: at stateTime 1.3 s, the 1.2 s cycle is 0.1 s in, which is the
        // second idle frame.
        TextureRegion currentFrameIdle = idleAnimation.getKeyFrame(stateTime, true);
        // When not flipped, the width is negative and x is shifted by frameWidth, which mirrors
        // the frame in place: an offset of -30 and a width of 200 draw from 170 back to -30.
        batch.draw(currentFrameIdle, flipped? arrowOffsetX : arrowOffsetX + frameWidth, arrowOffsetY, flipped? frameWidth : -frameWidth, frameHeight);
        // The box is not a child, so it is drawn here, and only while it is visible.
        if (messageTable.isVisible()) {
        	messageTable.draw(batch, parentAlpha);
        	if (hintActive) {
        		// Alpha rises with frame time and wraps to 0.1 once it reaches 1, so the label
        		// fades in over about 0.9 s and then repeats.
        		labelAlpha += Time.clock.getDelta();
        		Color touchColor = touchLabel.getColor();
        		touchLabel.setColor(touchColor.r, touchColor.g, touchColor.b, labelAlpha);
        		
            	if(labelAlpha >=1f) labelAlpha= 0.1f;

        		touchLabel.draw(batch, parentAlpha);
        	}
        }
        
        if (arrowVisible) {
            TextureRegion currentFrameHit = touchAnimation.getKeyFrame(stateTime, true);
            // The tap effect uses the unbobbed arrowY, so it stays still while the finger moves.
            batch.draw(currentFrameHit, arrow.getX() -2 , arrowY+48);
            arrow.draw(batch, parentAlpha);	//parentAlpha = 전이투명값 포함
            // 포지션 왔다갔다
            if (bobbingUp) { 
            	// The bob counts frames, not seconds: going from one end to the other takes 6 /
            	// 0.2 = 30 frames, so its speed follows the frame rate.
            	bobOffset += 0.2f;
            	if (bobOffset >= 3f) bobbingUp = false;
            } else { 
            	bobOffset -= 0.2f;
            	if (bobOffset <= -3f) bobbingUp = true;
            }
            
            // 기존 relative가 아니라 절대 좌표를 업데이트하기 위해 
            float newY = arrowY + bobOffset;
            // Sets an absolute y from the baseline each frame, so the offset never builds up in
            // the baseline.
            arrow.setY(newY);
            
        }
        // Clearing the flag before starting means each request triggers exactly one shake.
        if (shakeRequested) {

        	shakeRequested = false;

			ScreenShake.getInstance().startShake(7f, 1500, false);
        }
    }
    
	/**
	 * Hides the arrow in addition to the base dialog's hide behaviour.
	 */
	@Override
	public void hide(Action action) {
	    super.hide(action); 		// 1. Dialog의 기본 hide 실행
        arrow.setVisible(false);	// 2. 가이드 화살표만 즉시 감춤
	}

}
