/*
 * Runs a scripted, modal tutorial overlay in a scene2d window. An animated guide character, a
 * message box and a bobbing finger pointer are drawn over the game. The caller picks a scenario
 * with setTutorial and starts it with init(), which calls init(0). Each init(seq) sets the text,
 * the finger position and whether the step waits for a tap on the message box or on the finger. On
 * a finger tap, the click listener simulates a touch on the highlighted control (a button,
 * checkbox, tab or panel, looked up in the shared dialog map or on the stage) and then calls init
 * with the next step, or hides the dialog.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.effect.other.RewardActor;
import com.zalnerex.dh.game.defence.effect.other.StoneActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.ImageActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.screen.HomeScreen;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class TutorialDialog extends WindowDialog{

	/**
	 * Shared registry of open dialogs, keyed by names such as "heroDialog" or "playDialog".
	 * Entries are cast to their concrete dialog types before their fields are read, and a missing
	 * entry is skipped through the null checks.
	 */
	ObjectMap<String, WindowDialog> mapDialog;

	/**
	 * Actor set by the caller through setEventActor. Step 0 of several scenarios replays a tap on
	 * it, as does step 6 of scenario 4. Some branches also require a specific type (ImageButton or
	 * StoneActor) before firing.
	 */
	Actor eventActor;
	/**
	 * Shared clock for both the guide and touch animations, in seconds. Each init(seq) resets it
	 * so that every step starts at frame 0.
	 */
	float guideTime = 0;
	float guideX = 0;
	float guideY = 0;
	/**
	 * Filled from the first "Idle" frame in the constructor and reused for every guide frame, so
	 * all frames are assumed to have this size.
	 */
	float guideWidth = 0f;
	float guideHeight = 0;

	/**
	 * Selects the right-side layout (true) or the left-side layout (false) in init(seq). It also
	 * selects whether draw mirrors the guide.
	 */
	boolean isWay = false;

	/**
	 * Bob state for the finger: arrowFirstY is the resting Y set per step, and arrowMoveY is the
	 * current offset from it, kept within about -3..3.
	 */
	boolean isArrowUp = false;
	float arrowFirstY = 0f;
	private float arrowMoveY = 0;

	/**
	 * Input mode switch. When true, only taps inside the message box advance the step. When false,
	 * only taps on the finger do, and a blinking TOUCH hint is drawn.
	 */
	private boolean isMsgTouch = false;
	private float msgTouchTime = 0;

	/**
	 * One-shot request for a screen shake, consumed and cleared by the next draw.
	 */
	private boolean isShake = false;

	private boolean isArrowShow= false;
	
	/**
	 * tutorial picks the scenario and tutorialSub the step within it. The click listener and
	 * init(seq) both branch on this pair, so any new step needs matching branches in both.
	 */
	private int tutorialSub = 0;
	private int tutorial = 0;
	/**
	 * Must be called before init() or init(seq), because those read this value to pick messages
	 * and finger positions.
	 */
	public void setTutorial(int tutorial) {
		this.tutorial = tutorial;
	}
	/**
	 * Loads two atlas animations and builds the message box, the TOUCH hint and the finger. It
	 * then installs one click listener on the whole dialog, which drives every step transition.
	 * The atlases must already be loaded in Assets.manager, because get throws otherwise.
	 */
	public TutorialDialog(String title, Window.WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog) {
		super(title, windowStyle);
		setModal(true);
		setMovable(false);
		setResizable(false);
		this.mapDialog = mapDialog;

		// The guide loops twelve frames named "Idle1".."Idle12" at 0.1 s each, giving a 1.2 s
		// cycle.
		TextureRegion arr[] = new TextureRegion[12];
		TextureAtlas ta = Assets.manager.get("image/effect/other/guide.atlas", TextureAtlas.class);
		for (int i = 0; i < arr.length; i++) {
			arr[i] = ta.findRegion("Idle" + (i + 1));
			if (i == 0) {
				guideWidth = arr[i].getRegionWidth();
				guideHeight = arr[i].getRegionHeight();
			}
		}
		guide = new Animation<TextureRegion>(0.1f, arr);

		// The touch ripple uses nine frames named "hit0".."hit8" at 0.095 s each, about 0.86 s per
		// loop, drawn under the finger.
		TextureRegion arr2[] = new TextureRegion[9];
		ta = Assets.manager.get("image/effect/other/touch.atlas", TextureAtlas.class);
		for (int i = 0; i < arr2.length; i++) {
			arr2[i] = ta.findRegion("hit" + (i));
		}
		touchAnim = new Animation<TextureRegion>(0.095f, arr2);

		// The message box is 580x160. Its starting position is overwritten by init(seq), which
		// moves it to the left or right side.
		msgTbl = new Table();
		msgTbl.setBackground(new TextureRegionDrawable(
				new TextureRegion(GameUtils.getAtlas("gui").findRegion("msg_bos_big"))));
		msgTbl.setBounds(Assets.WIDTH / 2 + 20, Assets.HEIGHT / 2 - 140, 580, 160);

		// The text label fills the upper 110 px of the box, starting 40 px above its bottom edge,
		// which leaves room below for the TOUCH hint.
		msgLebel = new Label("", GameUtils.getLabelStyleDefaultTextKo3());
		msgLebel.setAlignment(Align.center);
		msgLebel.setBounds(0, 40, msgTbl.getWidth(), 110);
		msgTbl.addActor(msgLebel);

		// The TOUCH hint is not added to msgTbl. draw paints it directly, at the position
		// init(seq) gives it in dialog coordinates.
		msgTouch = new Label("TOUCH", GameUtils.getLabelStyleDefaultTextKo2());
		msgTouch.setAlignment(Align.left);
		msgTouch.setColor(Color.CYAN);
		msgTouch.setBounds(0, 10, 92, 20);

		// Finger pointer. Its X comes from init(seq), and its Y is rewritten every frame by draw
		// to produce the bob.
		arrowImg1 = new ImageActor(GameUtils.getAtlas("icon").findRegion("finger"), 20, 0, 0);

		// The tap coordinates are local to this dialog. msgTbl and the finger are positioned in
		// the same space, so a plain rectangle test against their bounds decides whether a tap
		// counts.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(isMsgTouch) {
					// message-only steps advance when the message box is tapped
					if (x < msgTbl.getX() || x >= msgTbl.getX() + msgTbl.getWidth() || y < msgTbl.getY()
							|| y >= msgTbl.getY() + msgTbl.getHeight()) {
						return;
					}
					// The specific (tutorial, step) pairs are tested before the grouped branch
					// near the end, which hides the dialog. Moving them below it would close those
					// scenarios instead of advancing them.
					if (tutorial == 4) {
						if(tutorialSub == 0) {
							init(1);
						}
					} else if (tutorial == 10) {
						// Step 2 of scenario 10 grants 10000 gold, refreshes the gold label, and
						// plays a pooled reward animation at (220, HEIGHT/2) with a sound. If the
						// hero detail dialog's evolve button is disabled, it is enabled so the
						// next step can press it. Any exception here is printed, and the step
						// still advances to 3.
						try {
							DataManager.getInstance().setGold(true, 10000L);
							TextManager.getInstance().refreshLabelGold();
							// The reward actor comes from the libGDX pool. When
							// GameUtils.poolArray exists, the actor is also registered there.
							RewardActor rewardActor = Pools.obtain(RewardActor.class);
							rewardActor.init(220, Assets.HEIGHT / 2, 'G', "");
							if (GameUtils.poolArray != null) {
								GameUtils.poolArray.add(rewardActor);
							}
							addActor(rewardActor);
							SoundManager.getInstance().playSound("glassbell");
							HeroDetailDialog dialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
							if (dialog != null) {
								ImageButton evolveBtn = dialog.evolveBtn;
								if(evolveBtn != null && evolveBtn.isDisabled()) {
									evolveBtn.setDisabled(false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						init(3);
					} else if (tutorial == 9 && tutorialSub == 1) {
						init(2);
					} else if (tutorial == 12 && tutorialSub == 2) {
						init(3);
					} else if (tutorial == 13 && tutorialSub == 1) {
						init(2);
					} else if (tutorial == 0) {
						if(tutorialSub == 0) {
							init(1);
						}else if(tutorialSub == 3) {
							init(4);
						}else {
							GameUtils.isPause = false;
							hide(null);
						}
					} else if (tutorial == 6 || tutorial == 7 || tutorial == 8 || tutorial == 9
							|| tutorial == 11 || tutorial == 12 || tutorial == 13) {
						hide(null);
					}
				} else {
					// pointer steps perform the highlighted action when the finger is tapped
					if (x < arrowImg1.getX() || x >= arrowImg1.getX() + arrowImg1.getWidth()
							|| y < arrowImg1.getY() || y >= arrowImg1.getY() + arrowImg1.getHeight()) {
						return;
					}
					// Scenario 0 only walks the finger from the wizard button to the knight
					// button. It fires nothing at those buttons.
					if (tutorial == 0) {
						if(tutorialSub == 1) {
							init(2);
						}else if(tutorialSub == 2) {
							init(3);
						}
					} else if (tutorial == 1) {
						if(tutorialSub == 0) {
							// Replays a tap by firing touchDown and then touchUp with the shared
							// inputEvent. The type is switched between the two fire calls, so both
							// must use the same event object in this order.
							if (eventActor != null && eventActor instanceof ImageButton) {
								ImageButton btn = (ImageButton) eventActor;
								inputEvent.setType(InputEvent.Type.touchDown);
								btn.fire(inputEvent);
								inputEvent.setType(InputEvent.Type.touchUp);
								btn.fire(inputEvent);
							}

							init(1);
						}else if(tutorialSub == 1) {
							// Steps 1 to 3 of scenario 1 tap the archer, wizard and knight
							// checkboxes, in that order. This only happens when the hero dialog is
							// on a stage and has its scroll pane.
							HeroDialog dialog = (HeroDialog) mapDialog.get("heroDialog");
							if (dialog != null) {
								if(dialog.getStage()!=null && dialog.scrollPaneHero != null) {
									CheckBox cbox = dialog.scrollPaneHero.findActor("archer_checkbox");
									if(cbox != null) {
										inputEvent.setType(InputEvent.Type.touchDown);
										cbox.fire(inputEvent);
										inputEvent.setType(InputEvent.Type.touchUp);
										cbox.fire(inputEvent);
									}
								}
							}

							init(2);
						}else if(tutorialSub == 2) {
							HeroDialog dialog = (HeroDialog) mapDialog.get("heroDialog");
							if (dialog != null) {
								if(dialog.getStage()!=null && dialog.scrollPaneHero != null) {
									CheckBox cbox = dialog.scrollPaneHero.findActor("wizard_checkbox");
									if(cbox != null) {
										inputEvent.setType(InputEvent.Type.touchDown);
										cbox.fire(inputEvent);
										inputEvent.setType(InputEvent.Type.touchUp);
										cbox.fire(inputEvent);
									}
								}
							}

							init(3);
						}else if(tutorialSub == 3) {
							HeroDialog dialog = (HeroDialog) mapDialog.get("heroDialog");
							if (dialog != null) {
								if(dialog.getStage()!=null && dialog.scrollPaneHero != null) {
									CheckBox cbox = dialog.scrollPaneHero.findActor("knight_checkbox");
									if(cbox != null) {
										inputEvent.setType(InputEvent.Type.touchDown);
										cbox.fire(inputEvent);
										inputEvent.setType(InputEvent.Type.touchUp);
										cbox.fire(inputEvent);
									}
								}
							}

							init(4);
						}else if(tutorialSub == 4) {
							// If the hero dialog has no "exitBtn" actor, it is hidden directly, so
							// scenario 1 reaches step 5 either way.
							HeroDialog dialog = (HeroDialog) mapDialog.get("heroDialog");
							if (dialog != null) {
								if(dialog.getStage()!=null) {
									Actor btn = dialog.findActor("exitBtn");
									if(btn != null) {
										inputEvent.setType(InputEvent.Type.touchDown);
										btn.fire(inputEvent);
										inputEvent.setType(InputEvent.Type.touchUp);
										btn.fire(inputEvent);
									}else {
										dialog.hide(null);
									}
								}
							}

							init(5);
						}else {
							// The last step of scenario 1, and any step above 5, opens the play
							// dialog through GameUtils with argument 0 and then closes the
							// tutorial.
							GameUtils.showPlayDialog((GdxGame) Gdx.app.getApplicationListener(), getStage(), mapDialog,0);
							hide(null);
						}
					} else if (tutorial == 2) {
						if(tutorialSub == 0) {
							if (eventActor != null) {
								inputEvent.setType(InputEvent.Type.touchDown);
								eventActor.fire(inputEvent);
								inputEvent.setType(InputEvent.Type.touchUp);
								eventActor.fire(inputEvent);
							}
							init(1);
						}else if(tutorialSub == 1) {
							if (mapDialog != null) {
								QuestDialog dialog = (QuestDialog) mapDialog.get("questDialog");
								if (dialog != null) {
									Actor actor = dialog.mainQuestTbl.findActor("btn_Q");
									if(actor != null) {
										inputEvent.setType(InputEvent.Type.touchDown);
										actor.fire(inputEvent);
										inputEvent.setType(InputEvent.Type.touchUp);
										actor.fire(inputEvent);
									}
								}
							}
							hide(null);
						}
					} else if (tutorial == 3) {
						// Any finger tap in scenario 3 replaces the current screen with a new
						// HomeScreen and closes the tutorial.
						GdxGame game = (GdxGame) Gdx.app.getApplicationListener();
						game.setScreen(new HomeScreen(game, game.rewardAdsListener));
						hide(null);
						
					} else if (tutorial == 4) {
						if(tutorialSub == 1) {
							init(2);
						}else if(tutorialSub == 2) {
							init(3);
						}else if(tutorialSub == 3) {
							init(4);
						}else if(tutorialSub == 4) {
							init(5);
						}else if(tutorialSub == 5) {
							init(6);
						}else if(tutorialSub == 6) {
							// Steps 1 to 5 of scenario 4 only move the finger between
							// explanations. Step 6 fires the tap only if the event actor is a
							// StoneActor.
							if (eventActor != null && eventActor instanceof StoneActor) {
								inputEvent.setType(InputEvent.Type.touchDown);
								eventActor.fire(inputEvent);
								inputEvent.setType(InputEvent.Type.touchUp);
								eventActor.fire(inputEvent);
							}
							init(7);
						}else if(tutorialSub == 7) {
							// Step 7 clears the cached server time before switching to a new
							// MainScreen created with 'H'.
							GameUtils.serverTime = null;
							GdxGame game = (GdxGame) Gdx.app.getApplicationListener();
							game.setScreen(new MainScreen(game, 'H'));
							hide(null);
						}
					} else if (tutorial == 5) {
						if(tutorialSub == 0) {
							// Opens the hero book through the stage's "heroBookBtn". Only when
							// that button exists does it scroll the book so that the "tbl_ninja"
							// row's Y is in view, keeping the current horizontal scroll.
							Actor actor = getStage().getRoot().findActor("heroBookBtn");
							if(actor != null) {
								inputEvent.setType(InputEvent.Type.touchDown);
								actor.fire(inputEvent);
								inputEvent.setType(InputEvent.Type.touchUp);
								actor.fire(inputEvent);
								if (mapDialog != null) {
									HeroBookDialog dialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
									if (dialog != null) {
										ScrollPane scrollPaneHero = dialog.scrollPaneHero;
										if(scrollPaneHero !=null) {
											Table table = (Table)scrollPaneHero.findActor("tbl_ninja");
											if(table !=null) {
												scrollPaneHero.scrollTo(scrollPaneHero.getScrollX(), table.getY(),
														scrollPaneHero.getScrollWidth(), scrollPaneHero.getScrollHeight());
											}
										}
									}
								}
							}

							init(1);
						}else if(tutorialSub == 1) {
							if (mapDialog != null) {
								HeroBookDialog dialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
								if (dialog != null) {
									ScrollPane scrollPaneHero = dialog.scrollPaneHero;
									if(scrollPaneHero!=null) {
										Actor actor1 = scrollPaneHero.findActor("heroPanel_ninja");
										if(actor1 != null) {
											inputEvent.setType(InputEvent.Type.touchDown);
											actor1.fire(inputEvent);
											inputEvent.setType(InputEvent.Type.touchUp);
											actor1.fire(inputEvent);
										}
									}
								}
							}

							init(2);
						}else if(tutorialSub == 2) {
							HeroDetailDialog dialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
							if (dialog != null) {
								Actor evolveBtn = dialog.evolveBtn;
								if(evolveBtn != null) {
									inputEvent.setType(InputEvent.Type.touchDown);
									evolveBtn.fire(inputEvent);
									inputEvent.setType(InputEvent.Type.touchUp);
									evolveBtn.fire(inputEvent);
								}
							}
							hide(null);
						}
					} else if (tutorial == 6) {
						if(tutorialSub == 0) {
							if (eventActor != null && eventActor instanceof ImageButton) {
								ImageButton btn = (ImageButton) eventActor;
								inputEvent.setType(InputEvent.Type.touchDown);
								btn.fire(inputEvent);
								inputEvent.setType(InputEvent.Type.touchUp);
								btn.fire(inputEvent);
							}

							init(1);
						}else if(tutorialSub == 1) {
							hide(null);
						}
					} else if (tutorial == 8 
							|| tutorial == 7
							) {
						if(tutorialSub == 0) {
							Actor actor = getStage().getRoot().findActor("heroBookBtn");
							if(actor != null) {
								inputEvent.setType(InputEvent.Type.touchDown);
								actor.fire(inputEvent);
								inputEvent.setType(InputEvent.Type.touchUp);
								actor.fire(inputEvent);
								if (mapDialog != null) {
									HeroBookDialog dialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
									if (dialog != null) {
										ScrollPane scrollPaneHero = dialog.scrollPaneHero;
										if(scrollPaneHero !=null) {
											Table table = (Table)scrollPaneHero.findActor("tbl_wizard");
											if(table !=null) {
												scrollPaneHero.scrollTo(scrollPaneHero.getScrollX(), table.getY(),
														scrollPaneHero.getScrollWidth(), scrollPaneHero.getScrollHeight());
											}
										}
									}
								}
							}

							init(1);
						}else if(tutorialSub == 1) {
							if (mapDialog != null) {
								HeroBookDialog dialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
								if (dialog != null) {
									ScrollPane scrollPaneHero = dialog.scrollPaneHero;
									if(scrollPaneHero!=null) {
										Actor actor1 = scrollPaneHero.findActor("heroPanel_archer");
										if(actor1 != null) {
											inputEvent.setType(InputEvent.Type.touchDown);
											actor1.fire(inputEvent);
											inputEvent.setType(InputEvent.Type.touchUp);
											actor1.fire(inputEvent);
										}
									}
								}
							}

							init(2);
						}else if(tutorialSub == 2) {
							if (mapDialog != null) {
								HeroDetailDialog dialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
								if (dialog != null) {
									Actor actor = null;
									// Scenarios 7 and 8 share this flow. They differ only in the
									// detail tab pressed at step 2: tab3 for 7 and tab2 for 8.
									// Scenario 7 also places the finger at a different X at that
									// step.
									if(tutorial== 7) {
										actor =dialog.tab3;
									}else if(tutorial == 8) {
										actor =dialog.tab2;
									}
									if(actor !=null) {
										inputEvent.setType(InputEvent.Type.touchDown);
										actor.fire(inputEvent);
										inputEvent.setType(InputEvent.Type.touchUp);
										actor.fire(inputEvent);
									}
								}
							}

							init(3);
						}
					}else if (tutorial == 9) {
						if(tutorialSub == 0) {
							if (eventActor != null && eventActor instanceof ImageButton) {
								ImageButton btn = (ImageButton) eventActor;
								inputEvent.setType(InputEvent.Type.touchDown);
								btn.fire(inputEvent);
								inputEvent.setType(InputEvent.Type.touchUp);
								btn.fire(inputEvent);
							}
							init(1);
						}else if (tutorialSub == 2) {
							if (mapDialog != null) {
								TreasureDialog dialog = (TreasureDialog) mapDialog.get("treasureDialog");
								if (dialog != null) {
										// Taps the treasure dialog's "itemImg_I01" image, then
										// shows the closing message of step 3.
										Image actor = (Image)dialog.findActor("itemImg_I01");
										if(actor != null) {
											inputEvent.setType(InputEvent.Type.touchDown);
											actor.fire(inputEvent);
											inputEvent.setType(InputEvent.Type.touchUp);
											actor.fire(inputEvent);
										}
								}
							}
							init(3);
						}
					} else if (tutorial == 10) {
						// Scenario 10 opens the hero book scrolled to the wizard row. Step 1 opens
						// the wizard panel, and step 2 is the gold-reward message handled above.
						if (tutorialSub == 0) {

							Actor actor = getStage().getRoot().findActor("heroBookBtn");
							if(actor != null) {
								inputEvent.setType(InputEvent.Type.touchDown);
								actor.fire(inputEvent);
								inputEvent.setType(InputEvent.Type.touchUp);
								actor.fire(inputEvent);
								if (mapDialog != null) {
									HeroBookDialog dialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
									if (dialog != null) {
										ScrollPane scrollPaneHero = dialog.scrollPaneHero;
										Table table = (Table)scrollPaneHero.findActor("tbl_wizard");
										scrollPaneHero.scrollTo(scrollPaneHero.getScrollX(), table.getY(),
												scrollPaneHero.getScrollWidth(), scrollPaneHero.getScrollHeight());
									}
								}
							}

							init(1);
						}
						else if (tutorialSub == 1) {
							if (mapDialog != null) {
								HeroBookDialog dialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
								if (dialog != null) {
									Actor actor = dialog.scrollPaneHero.findActor("heroPanel_wizard");
									if(actor != null) {
										inputEvent.setType(InputEvent.Type.touchDown);
										actor.fire(inputEvent);
										inputEvent.setType(InputEvent.Type.touchUp);
										actor.fire(inputEvent);
									}
								}
							}
							init(2);
						}else if (tutorialSub == 3) {
							
							HeroDetailDialog dialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
							if (dialog != null) {
								ImageButton evolveBtn = dialog.evolveBtn;
								if(evolveBtn != null) {
									inputEvent.setType(InputEvent.Type.touchDown);
									evolveBtn.fire(inputEvent);
									inputEvent.setType(InputEvent.Type.touchUp);
									evolveBtn.fire(inputEvent);
								}
							}
							hide(null);
							
						}
					}else if (tutorial == 13) {
						if(tutorialSub == 0) {
							// Unlike the other scenarios, 13 fires at the event actor whatever its
							// type, as long as it is not null.
							if (eventActor != null && eventActor instanceof Actor) {
								Actor btn = eventActor;
								inputEvent.setType(InputEvent.Type.touchDown);
								btn.fire(inputEvent);
								inputEvent.setType(InputEvent.Type.touchUp);
								btn.fire(inputEvent);
							}
							init(1);
						}
					}else if (tutorial == 11) {
						if (tutorialSub == 0) {
							// Scenarios 11 and 12 open the play dialog at step 0. At step 1 they
							// check its tab2 or tab3 directly through setChecked instead of firing
							// a tap.
							GameUtils.showPlayDialog((GdxGame) Gdx.app.getApplicationListener(), getStage(), mapDialog,0);
							init(1);
						}else if(tutorialSub == 1) {
							if (mapDialog != null) {
								PlayDialog dialog = (PlayDialog) mapDialog.get("playDialog");
								if (dialog != null) {
									if(dialog.tab2 != null) {
										dialog.tab2.setChecked(true);
									}
								}
							}
							init(2);
						}
					}else if (tutorial == 12) {
						if (tutorialSub == 0) {
							GameUtils.showPlayDialog((GdxGame) Gdx.app.getApplicationListener(), getStage(), mapDialog,0);
							init(1);
						}else if(tutorialSub == 1) {
							if (mapDialog != null) {
								PlayDialog dialog = (PlayDialog) mapDialog.get("playDialog");
								if (dialog != null) {
									if(dialog.tab3 != null) {
										dialog.tab3.setChecked(true);
									}
								}
							}
							init(2);
						}
					}else {
						hide(null);
					}
				}
			};
		});

	}

	/**
	 * Must be set before the step that replays a tap on it, which is step 0 of scenarios 1, 2, 6,
	 * 9 and 13, or step 6 of scenario 4. If it is left null, those steps advance without firing
	 * anything.
	 */
	public void setEventActor(Actor actor) {
		eventActor = actor;
	}

	/**
	 * Moves to step seq of the current scenario. It first resets the per-step flags, so a step is
	 * a pointer step unless its branch turns on isMsgTouch. It then sets the message from the
	 * locale bundle and the finger's resting position, and finally lays out the guide and the
	 * message box. arrowMoveY is not reset, so the bob carries its phase across steps.
	 */
	public void init(int seq) {
		guideTime = 0;
		isArrowUp = false;
		isArrowShow = true;
		isMsgTouch = false;
		isShake = false;
		this.tutorialSub = seq;
		if (tutorial == 0) {
			if(tutorialSub == 0) {
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial37"));
			}else if(tutorialSub == 1) {
				isArrowShow = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial38"));
				Actor btn = getStage().getRoot().findActor("btn_wizard");
				if(btn != null){
					// The finger is placed relative to the found button. For example, a button at
					// (100, 50) puts the finger at (470, 20). If the button is not found, fixed
					// coordinates are used.
					arrowFirstY = btn.getY()-35+5;
					arrowImg1.setPosition(btn.getX()+330+40, arrowFirstY);
				}else {
					arrowFirstY = -35; 
					arrowImg1.setPosition(605, arrowFirstY);
				}
				
			}else if(tutorialSub == 2) {
				isArrowShow = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial39"));
				Actor btn2 = getStage().getRoot().findActor("btn_knight");
				if(btn2 != null){
					arrowFirstY = btn2.getY()-35+5;
					arrowImg1.setPosition(btn2.getX()+330+40, arrowFirstY);
				} else {
					arrowFirstY = -35; 
					arrowImg1.setPosition(685, arrowFirstY); 
				}
			}else if(tutorialSub == 3) {
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial40"));
			}else if(tutorialSub == 4) {
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial41"));
			}
		} else if (tutorial == 1) {
			isWay = false;
			if(tutorialSub == 0) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial1"));
				arrowFirstY = Assets.HEIGHT / 2 + 15;
				arrowImg1.setPosition(Assets.WIDTH-80, arrowFirstY);
			}
			else if(tutorialSub == 1) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial2"));
				// In steps 1 to 3 the finger keeps the same X and its Y drops by 130 each time
				// (424, 294, 164), one row per hero checkbox.
				arrowFirstY = 424;
				arrowImg1.setPosition(Assets.WIDTH-590+32, arrowFirstY);
			}else if(tutorialSub == 2) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial2"));
				arrowFirstY = 294;
				arrowImg1.setPosition(Assets.WIDTH-590+32, arrowFirstY);
			}else if(tutorialSub == 3) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial2"));
				arrowFirstY = 164;
				arrowImg1.setPosition(Assets.WIDTH-590+32, arrowFirstY);
			}else if(tutorialSub == 4) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial3"));
				arrowFirstY = 545;
				arrowImg1.setPosition(1135, arrowFirstY);
			}else {
				msgLebel.setText(GameUtils.getLocale().get("tutorial4"));
				arrowFirstY = -5;
				arrowImg1.setPosition(Assets.WIDTH - 105, arrowFirstY);
			}
		} else if (tutorial == 2) {
			isWay = false;
			if(tutorialSub == 0) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial5_1"));
				arrowFirstY = Assets.HEIGHT-115;
				arrowImg1.setPosition(Assets.WIDTH-140, arrowFirstY);
				isArrowShow = true;
			}if(tutorialSub == 1) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial5_2"));
				arrowFirstY = Assets.HEIGHT-390;
				arrowImg1.setPosition(Assets.WIDTH-530, arrowFirstY);
				isArrowShow = true;
			}
		} else if (tutorial == 3) {
			isWay = false;
			msgLebel.setText(GameUtils.getLocale().get("tutorial6"));
			arrowFirstY = Assets.HEIGHT -125;
			arrowImg1.setPosition(75, arrowFirstY);
		}else if (tutorial == 4) {
			isWay = false;
			if(tutorialSub == 0) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial7"));
				isArrowShow = false;
				isMsgTouch = true;
			}else if(tutorialSub == 1) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial8"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT/2;
				arrowImg1.setPosition(Assets.WIDTH-155, arrowFirstY);
			}else if(tutorialSub == 2) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial9_1"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT/2+20;
				arrowImg1.setPosition(Assets.WIDTH/2+15, arrowFirstY);
			}else if(tutorialSub == 3) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial9_2"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT/2-20;
				arrowImg1.setPosition(Assets.WIDTH/2-365, arrowFirstY);
			}else if(tutorialSub == 4) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial9_3"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT/2-130;
				arrowImg1.setPosition(45+25, arrowFirstY);
			}else if(tutorialSub == 5) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial9_4"));
				isArrowShow = true;
				arrowFirstY = 90;
				arrowImg1.setPosition(Assets.WIDTH -155+15, arrowFirstY);
			}else if(tutorialSub == 6) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial10"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT/2+125;
				arrowImg1.setPosition(Assets.WIDTH -150, arrowFirstY);
			}else if(tutorialSub == 7) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial11"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-120;
				arrowImg1.setPosition(75, arrowFirstY);
			}
		}else if (tutorial == 5) {
			if(tutorialSub == 0) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial12"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-125;
				arrowImg1.setPosition(Assets.WIDTH-185-25, arrowFirstY);
			}else if(tutorialSub == 1) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial13"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-360;
				arrowImg1.setPosition(920-150, arrowFirstY);
			}else if(tutorialSub == 2) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial14"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-330;
				arrowImg1.setPosition(1050-120, arrowFirstY);
			}
		}else if (tutorial == 6) {
			if(tutorialSub == 0) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial15"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT/2 + 100;
				arrowImg1.setPosition(Assets.WIDTH-80, arrowFirstY);
			}else if(tutorialSub == 1) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial16"));
				isArrowShow = false;
				isMsgTouch = true;
			}
		}else if (tutorial == 7){
			if(tutorialSub == 0) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial17"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-125;
				arrowImg1.setPosition(Assets.WIDTH-185-25, arrowFirstY);
			}else if(tutorialSub == 1) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial13"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-360;
				arrowImg1.setPosition(650-350, arrowFirstY);
			}else if(tutorialSub == 2) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial18"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-200;
				arrowImg1.setPosition(1050-310, arrowFirstY);
			}else if(tutorialSub == 3) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial19"));
				isArrowShow = false;
				isMsgTouch = true;
			}

		}else if (tutorial == 8){
			if(tutorialSub == 0) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial20"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-125;
				arrowImg1.setPosition(Assets.WIDTH-185-25, arrowFirstY);
			}else if(tutorialSub == 1) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial13"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-360;
				arrowImg1.setPosition(650-350, arrowFirstY);
			}else if(tutorialSub == 2) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial21"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-200;
				arrowImg1.setPosition(1050-150-285, arrowFirstY);
			}else if(tutorialSub == 3) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial22"));
				isArrowShow = false;
				isMsgTouch = true;
			}

		}else if (tutorial == 9){
			if(tutorialSub == 0) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial33"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT/2-150;
				arrowImg1.setPosition(Assets.WIDTH - 80, arrowFirstY);
			}
			if(tutorialSub == 1){
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial34"));
			}
			if(tutorialSub == 2){
				msgLebel.setText(GameUtils.getLocale().get("tutorial35"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT/2+110-10;
				arrowImg1.setPosition(Assets.WIDTH-640+10, arrowFirstY);
			}
			if(tutorialSub == 3){
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial36"));
			}
		}else if (tutorial == 10){
			if(tutorialSub == 0) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial23"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-125;
				arrowImg1.setPosition(Assets.WIDTH-185-25, arrowFirstY);
			}
			else if(tutorialSub == 1) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial13"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-360;
				arrowImg1.setPosition(650-150-50, arrowFirstY);
			}else if(tutorialSub == 2) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial24"));
				isArrowShow = false;
				isMsgTouch = true;
			}else if(tutorialSub == 3) {
				msgLebel.setText(GameUtils.getLocale().get("tutorial25"));
				isArrowShow = true;
				arrowFirstY = Assets.HEIGHT-330;
				arrowImg1.setPosition(1050-120, arrowFirstY);
			}
		}else if (tutorial == 13){
			if(tutorialSub == 0) {
				isArrowShow = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial42"));
				arrowFirstY = -15;
				arrowImg1.setPosition(Assets.WIDTH - 235, arrowFirstY);
			}else if(tutorialSub == 1) {
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial43"));
			}else if(tutorialSub == 2) {
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial44"));
			}
		}else if (tutorial == 11){
			if(tutorialSub == 0) {
				isArrowShow = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial26"));
				arrowFirstY = -5;
				arrowImg1.setPosition(Assets.WIDTH - 105, arrowFirstY);
			}
			if(tutorialSub == 1){
				isArrowShow = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial27"));
				arrowFirstY = 500;
				arrowImg1.setPosition(Assets.WIDTH - 105-275-425, arrowFirstY);
			}
			if(tutorialSub == 2){
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial28"));
			}
		}else if (tutorial == 12){
			if(tutorialSub == 0) {
				isArrowShow = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial29"));
				arrowFirstY = -5;
				arrowImg1.setPosition(Assets.WIDTH - 105, arrowFirstY);
			}
			if(tutorialSub == 1){
				isArrowShow = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial30"));
				arrowFirstY = 500;
				arrowImg1.setPosition(Assets.WIDTH - 685, arrowFirstY);
			}
			if(tutorialSub == 2){
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial31"));
			}
			if(tutorialSub == 3){
				isArrowShow = false;
				isMsgTouch = true;
				msgLebel.setText(GameUtils.getLocale().get("tutorial32"));
			}
		}

		// Fires a synthetic touchDown/touchUp pair at this dialog itself, reusing inputEvent. It
		// is skipped before the dialog has been added to a stage.
		if(getStage() != null) {
			inputEvent.setType(InputEvent.Type.touchDown);
			fire(inputEvent);
			inputEvent.setType(InputEvent.Type.touchUp);
			fire(inputEvent);
		}

		// Right layout: guide at (WIDTH-250, -30) and the message box at WIDTH-280. Left layout:
		// guide at (-30, -30) and the box at x=10. Both layouts put the box at HEIGHT/2-140.
		if (isWay) {
			guideX = Assets.WIDTH - 250;
			guideY = -30;

			msgTbl.setPosition(Assets.WIDTH - 280, Assets.HEIGHT / 2 - 140);

		} else {
			guideX = -30;
			guideY = -30;

			msgTbl.setPosition(10, Assets.HEIGHT / 2 - 140);
			// The TOUCH hint is only positioned for message steps. For example, it sits 505 px
			// right of the left-side box and 125 px above its bottom edge.
			if(isMsgTouch) {
				msgTouch.setPosition(515, Assets.HEIGHT / 2 - 15);
			}
		}

		// Makes the finger visible again after hide(), which hides it, in case the dialog is
		// reused for another step.
		arrowImg1.setVisible(true);

	}

	/**
	 * guide and touchAnim are public and built once in the constructor. msgTbl, msgLebel, msgTouch
	 * and arrowImg1 are created there too and shared by every step.
	 */
	public Animation<TextureRegion> guide;
	public Animation<TextureRegion> touchAnim;
	private Table msgTbl;
	private Label msgLebel;
	private Label msgTouch;
	private ImageActor arrowImg1;
	@Override
	public void init() {
		init(0);
	}

	/**
	 * One event object reused for every simulated tap in this class. Its type field is switched
	 * between touchDown and touchUp just before each fire.
	 */
	InputEvent inputEvent = new InputEvent();
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The window contents are drawn first. The guide, message box, hint and finger are then
		// painted on top of them in this order.
		super.draw(batch, parentAlpha);
		guideTime += Gdx.graphics.getDeltaTime();
		// When isWay is false, the frame is drawn from guideX+guideWidth with a negative width,
		// which mirrors it horizontally. With guideX = -30 and a 200 px frame, it covers x from
		// -30 to 170, facing the other way.
		batch.draw(guide.getKeyFrame(guideTime, true), isWay ? guideX : guideX + guideWidth, guideY,
				isWay ? guideWidth : -guideWidth, guideHeight);
		if (msgTbl.isVisible()) {
			msgTbl.draw(batch, parentAlpha);
			if(isMsgTouch) {
				msgTouchTime += Gdx.graphics.getDeltaTime();
				Color color = msgTouch.getColor();
				// The hint's alpha follows msgTouchTime, which ramps from 0.1 up to 1 and then
				// restarts at 0.1. This makes the hint fade in repeatedly, about once per 0.9 s.
				msgTouch.setColor(color.r, color.g, color.b, msgTouchTime);
				if(msgTouchTime>=1) {
					msgTouchTime = 0.1f;
				}
				msgTouch.draw(batch, parentAlpha);
			}
		}
		if(isArrowShow) {
			// The touch ripple is drawn 2 px left of the finger and 48 px above its resting Y. It
			// is tied to arrowFirstY, not the bobbing Y, so the ripple stays still while the
			// finger moves.
			batch.draw(touchAnim.getKeyFrame(guideTime, true), arrowImg1.getX() - 2, arrowFirstY + 60 - 12);
			arrowImg1.draw(batch, parentAlpha);

			// The bob moves 0.2 px per rendered frame, not per second. Starting at 0 and moving
			// down, it reaches -3 after about 15 frames, then about 30 frames to reach +3, so its
			// speed depends on the frame rate.
			if (isArrowUp) {
				arrowMoveY += 0.2f;
				if (arrowMoveY >= 3) {
					isArrowUp = false;
				}
			} else {
				arrowMoveY -= 0.2f;
				if (arrowMoveY <= -3) {
					isArrowUp = true;
				}
			}
			// This overrides the Y that init(seq) gave the finger. Only the X from init survives.
			arrowImg1.setY( arrowFirstY + arrowMoveY);
		}
		// The flag is cleared before starting the shake, so one request produces exactly one
		// ShakeScreen init with (7, 1500, false).
		if (isShake) {
			isShake = false;
			ShakeScreen.getInstance().init(7, 1500, false);
		}
	}

	@Override
	public void hide(Action action) {
		// The finger is hidden as well, because draw only skips it through isArrowShow, and
		// init(seq) turns visibility back on.
		super.hide(action);
		arrowImg1.setVisible(false);
	}
}
