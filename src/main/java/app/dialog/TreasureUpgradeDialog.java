/*
 * Builds a non-modal, fixed-size dialog that lists owned treasure items, one level-up row per
 * entry of QuestState's treasureNode, and a final row that buys an item box. onBuild decrypts item
 * counts from the "treasureItem" table into itemCounts and stored levels from "treasure" into
 * levels. It then creates widgets named by id so that later code can find them with findActor. The
 * level-up and box listeners check gold and counts, spend them, write encrypted values through
 * SaveData, update itemCounts and the labels, and call onRefresh. onRefresh re-enables or disables
 * every button in buttons from the current gold and counts.
 */
package app.dialog;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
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
import db.QueryResult;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import ui.AppContext;
import util2.DataNode;
import util2.DialogRegistry;
import util2.ObjectList;
import util2.Pools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Widget names follow fixed patterns such as "btn_"+key and "itemCntLabel_"+id, and the update
 * methods rebuild these strings, so a renamed widget silently stops updating.
 */
public class TreasureUpgradeDialog extends BaseDialog{
	/**
	 * Holds every level-up button and then the item-box button, in creation order; onRefresh walks
	 * this list and recovers each row's id by stripping "btn_" from the button name.
	 */
	private ObjectList<ImageButton> buttons;		
	/**
	 * Created on the first item-image click and reused after that, so later clicks only reload its
	 * contents.
	 */
	public TreasureDialog2 detailDialog;
	private AppContext host;
	private TextureRegionDrawable boardDrawable;
	/**
	 * Maps each decrypted item id to its owned count; filled in onBuild and lowered by both
	 * purchase listeners; the same map object is handed to detailDialog through showTreasure.
	 */
	private HashMap<String,Integer> itemCounts=null;
	/**
	 * Maps each treasure key to its level, read in onBuild and raised after a level-up; onRefresh
	 * unboxes it, so each button id must have an entry.
	 */
	private HashMap<String,Integer> levels=new HashMap<String,Integer>();
	
	/**
	 * Count of I08 items the item box costs; the count label built in createItemBox shows the
	 * literal text "35", which is separate from this field.
	 */
	final int requiredItemCount=35;
	final int goldCost=100000;
	/**
	 * Comma-joined item ids in query order, for example "A,B,C", passed to detailDialog when it is
	 * first created.
	 */
	String itemIds="";
	private DialogRegistry<String, BaseDialog> dialogs;
	
	/**
	 * The close icon clears the checked button of group, if any, before hiding, so that group has
	 * no selection left once this dialog closes.
	 */
	public TreasureUpgradeDialog(String title, Window.WindowStyle windowStyle, AppContext host, DialogRegistry<String, BaseDialog> dialogs, ButtonGroup<ImageButton> group) {	
		super(title, windowStyle);
		this.host=host;
		setupWindow();		
		Image actorImg = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
		actorImg.setBounds(-10+560, -55, 50, 50);
		actorImg.addListener(new ClickListener(){ public void clicked(InputEvent event, float x, float y){    
				SoundManager.getInstance().playUiClick();
			    ImageButton button = group.getChecked();
			    if (button!=null&&button.isChecked()) {button.setChecked(false);}
				hide(null); 	
			}	});	
		getTitleTable().addActor(actorImg);
		setModal(false);
		setMovable(false);
		setResizable(false);
		
		// itemCounts and buttons must exist before onBuild, which fills both.
		itemCounts=new HashMap<>();
		buttons=new ObjectList<ImageButton>();
		this.dialogs=dialogs;
	}
	//onBuild	
	private ImageButton.ImageButtonStyle style;
	 /**
	  * Builds the whole content: the item-count grid, one row per treasure entry, and the item-box
	  * row, all inside one scroll pane; the shared button style is created first because
	  * createItemBox uses it.
	  */
	 @Override
	 public void onBuild() {
		 super.onBuild();		
	
         style = new ImageButton.ImageButtonStyle();        		 
         style.up =new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
         style.down =new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
         style.disabled =new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));  
 		    		
         Table upgradeTable = new Table();        
         // The background drawable is sized 530x120 to match the grid's cell below.
         upgradeTable.setBackground(UiHelper.createSolidDrawable(530,120,new Color(0,0,0,0.3f)));  
      
         try {    
        	 // Both columns are stored encrypted; each row is decrypted before it is parsed or
        	 // used as a key.
        	 QueryResult result =SaveData.getInstance().queryAll("treasureItem", "id,cnt");    	 
	         int cnt=0;
	         int index=0;
	         while (result.next()) {  
	        	String id2=CryptoHelper.getInstance().decrypt(result.getString("id"));	
	        	cnt=Integer.parseInt(CryptoHelper.getInstance().decrypt(result.getString("cnt")));	        																	
	        	itemCounts.put(id2, cnt);
							
	        	// Index 0 gets no leading comma, so three rows A, B, C give "A,B,C".
	        	if (index==0) itemIds+=id2;
		        else itemIds+=","+id2;
	        	
	        	Table table = new Table();
				Image image = new Image(UiHelper.getAtlas("treasure").findRegion(id2));
				image.setName("itemImg_"+id2);
				image.setBounds(0, 0, 50, 50);
				table.addActor(image);
		
				Label label = new Label(Integer.toString(cnt), UiHelper.getSubLabelStyle());
				label.setName("itemCntLabel_"+id2);
				label.setAlignment(1);
				label.setBounds(50, 0, 60, 50);
				table.addActor(label);
				
				// Each cell is 110 wide, the 50 px image plus the 60 px label. Only index 3 starts
				// a new row, so the first row holds four cells and every later cell shares the
				// second row.
				upgradeTable.add(table).width(50+60).height(50).padRight(5).padBottom(5);
				if (index==3) upgradeTable.row();
				index++;
				
				image.addListener(new ClickListener(){
					public void clicked(InputEvent event, float x,float y){   						
						// The dialog is built on the first click, after this loop has finished, so
						// itemIds already holds every id.
						if (detailDialog==null){
							Window.WindowStyle windowStyle = new Window.WindowStyle();
							windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
							windowStyle.stageBackground=UiHelper.getBlackDrawable();
							detailDialog=new TreasureDialog2("", windowStyle, host, dialogs,itemIds);		
						}	
						SoundManager.getInstance().playUiClick();			
						detailDialog.showTreasure(id2,itemCounts);
						detailDialog.show(getStage(),null);	
				        // Bounds are set after show and centre a 500x540 window on the design
				        // size: x is half the width minus 250, y is half the height minus 270.
				        detailDialog.setBounds(AssetLoader.designWidth/2 -250, AssetLoader.designHeight/2 -270, 500, 540);
					}});		 
	         }               
         }catch (Exception e) {e.printStackTrace();}
         
         getContentTable().add(upgradeTable).width(30+510).height(120).padTop(40+15).padBottom(2);	        
         getContentTable().row();       
         
         Table tmpTable0=new Table();  
         boardDrawable=new TextureRegionDrawable( new TextureRegion(UiHelper.getAtlas("gui").findRegion("Contents_board2")));
         //upgradeEntrys	
		
         DataNode treasureData=QuestState.getInstance().treasureNode;
         
		// Each child node is one treasure; its name is the key used in widget names and in the
		// encrypted "treasure" lookup.
		for (DataNode.JsonIterator iter = treasureData.iterator(); iter.hasNext();) {
		    DataNode ld=iter.next();	
		    String key=ld.name;
			String name=UiHelper.localize(ld.getString("des"));				
			int maxLevel=ld.getInt("maxLevel");	
			int level=0;
			String skillType=ld.getString("skillType");
			
		    try {
		        // When there is no stored row, or the read fails, level stays 0.
		        QueryResult result2 = SaveData.getInstance().queryById("treasure", "level",CryptoHelper.getInstance().encrypt(key));  
		        if (result2.next()) {               
		        	level=Integer.parseInt(CryptoHelper.getInstance().decrypt(result2.getString("level")));	
		        }             
		    }catch (Exception e) {	e.printStackTrace();}
		    
		    // The preview level is clamped: level 5 with maxLevel 5 gives levelafter 5, so the
		    // after value repeats the current one.
		    int levelafter=level+1;
		    if (levelafter>maxLevel) levelafter=level;
		    levels.put(key, level);    
            
			// The per-level config is keyed by the level as a string, so "level" needs entries
			// from "0" up to maxLevel.
			String dataD=ld.get("level").get(Integer.toString(level)).getString("data");						
			String dataP=ld.get("level").get(Integer.toString(levelafter)).getString("data");
			
			// Every id in the comma list must be owned in at least itemCnt units; the gold cost
			// shown is the current level's "buy".
			String buy=ld.get("level").get(Integer.toString(level)).getString("item");
			String[] lst = buy.split(",");
			int itemCnt=ld.get("level").get(Integer.toString(level)).getInt("itemCnt");
			int buyCost=ld.get("level").get(Integer.toString(level)).getInt("buy");
		
			Table upgradeEntry=new Table().center();    
			upgradeEntry.setName("tbl_"+key);
			upgradeEntry.setBackground(boardDrawable);
						
			Label label1 = new Label("Lv "+level, UiHelper.getSubLabelStyle());
			label1.setName("levelLabel_" + key);
			label1.setAlignment(Align.left);
			label1.setBounds(25, 85, 20, 20);	
										
			Label label2 = new Label(name,  UiHelper.getBoldLabelStyle());
			label2.setAlignment(Align.left);					
			label2.setBounds(82, 85, 200, 20);
		
			upgradeEntry.addActor(label1);
			upgradeEntry.addActor(label2);
			
			Table tmpTable=new Table().left();
			tmpTable.setBounds(25,15, 350, 60);		
			
			// checkItemCnt counts the items that meet the requirement and totalItemCnt counts all
			// listed items.
			int checkItemCnt=0, totalItemCnt=0;	
			for (int i=0;i< lst.length;i++) {							
				String pid=lst[i];	
				Image itemImg=new Image(UiHelper.getAtlas("treasure").findRegion(pid));
				Image multiply=new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
				// Key "8" uses 30 px icons instead of 40 px.
				if (key.equals("8")) tmpTable.add(itemImg).width(30).height(30).padRight(3);
				else tmpTable.add(itemImg).width(40).height(40).padRight(3);
				tmpTable.add(multiply).width(20).height(20).padRight(6);
				Label tmpLabel = new Label(""+itemCnt, UiHelper.getSubLabelStyle());
				tmpLabel.setName("treasureItemCntLabel_"+key+"_"+pid);
				tmpLabel.setFontScale(0.9f);
				// An item that is not owned at all still counts toward the total but never toward
				// the check, which keeps the button disabled.
				if (itemCounts.get(pid)==null) {
					;
				}else if (itemCounts.get(pid)>=itemCnt) {
					tmpLabel.setColor(Color.YELLOW);
					checkItemCnt++;
				}
				totalItemCnt++;
				tmpLabel.setAlignment(Align.center);				
				tmpTable.add(tmpLabel).width(20).height(20).padRight(10);					
			}
			upgradeEntry.addActor(tmpTable);
			
			ImageButton levelUp = new ImageButton(style);
			levelUp.setBounds(385, 10, 160, 110);	
			levelUp.setName("btn_"+key);
			// Only the item counts are checked here; onRefresh adds the gold check.
			if (checkItemCnt>=totalItemCnt) levelUp.setDisabled(false);
         	else levelUp.setDisabled(true);
			buttons.add(levelUp);							
											
			// Only key "9" shows a crown and "MAX" once maxed. Any other maxed key keeps showing
			// the current level's price, and its label is named so the listener can update it.
			if (key.equals("9") &&level>=maxLevel) {
				Image crown=new Image(UiHelper.getAtlas("icon").findRegion("crown"));
				crown.setPosition(7, 27);
				levelUp.addActor(crown);	

				Label price = new Label("MAX", UiHelper.getSubLabelStyle());	
				price.setBounds(30, 23, 130, 30);	
				price.setAlignment(Align.center);	
				levelUp.addActor(price);		
			}else{
				Image gold=new Image( UiHelper.getAtlas("icon").findRegion("icon_gold"));
				gold.setPosition(7, 23);
				levelUp.addActor(gold);	

				Label price = new Label(String.format(Locale.KOREA, "%,d",buyCost), UiHelper.getSubLabelStyle());
				price.setName("levelUpGoldTxt_"+key);
				price.setBounds(30, 23, 130, 30);	
				price.setAlignment(Align.center);	
				levelUp.addActor(price);					
			}				
			
			// The current and next values sit on the button itself at y 65; the listener finds
			// them through btn by name.
			Label effect1 = new Label(dataD+"%", UiHelper.getValueLabelStyle());	
			effect1.setName("currentDes_"+key);
			effect1.setBounds(30, 65, 30, 20);	
			effect1.setColor(Color.GOLDENROD);
			effect1.setAlignment(Align.center);	

			Image arrow = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
			arrow.setBounds(70, 65, 20, 20);	
	
			Label effect2 = new Label(dataP+"%", UiHelper.getValueLabelStyle());
			effect2.setName("afterDes_"+key);
			effect2.setBounds(100, 65, 30, 20);	
			effect2.setColor(Color.GOLD);
			effect2.setAlignment(Align.center);				
			levelUp.addActor(effect1);
			levelUp.addActor(arrow);
			levelUp.addActor(effect2);	
	
			upgradeEntry.addActor(levelUp);	
			
			// Level up: checks the stored level, gold and items, then saves the new level and item counts
			levelUp.addListener(new ChangeListener() {
				@Override public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					ImageButton btn = (ImageButton) actor;
					try {			
						SoundManager.getInstance().playSoundIfIdle("click1");
						String encryptStr=CryptoHelper.getInstance().encrypt(key);
						StringBuilder sb = new StringBuilder();
						
						int level;
						int nextLevel;
						// The level is read again from storage at click time rather than taken
						// from the build pass. With no row, an insert at level 1 is queued and the
						// current level is treated as 0.
						QueryResult result2 = SaveData.getInstance().queryById("treasure", "level",encryptStr);  
				        if (result2.next()) {
				        	level=Integer.parseInt(CryptoHelper.getInstance().decrypt(result2.getString("level")));		
				        	nextLevel=level+1;
							// Reaching past maxLevel shows the error.again banner and returns
							// before any statement runs.
							if (nextLevel>maxLevel) {
								MessageBanner message = Pools.obtain(MessageBanner.class);           
			    				message.showQuick(UiHelper.getBundle().get("error.again"));
			    				getStage().addActor(message);	
			    				UiHelper.sceneActors.add(message);  
								return;
							}							
							// Statements build up in sb and run only at execBatchSql near the end,
							// so each return before that leaves the tables unchanged.
							sb.append("update treasure set level='"+CryptoHelper.getInstance().encrypt(Integer.toString(nextLevel))+"'");
							sb.append(" where id='"+encryptStr+"';");	
				        }else {
		        			sb.append("insert into treasure (id,level) values(");
		        			sb.append("'"+encryptStr+"'");        			
		        			sb.append(",'"+CryptoHelper.getInstance().encrypt("1")+"'");
		        			sb.append("); ");	
		        			level=0;
		        			nextLevel=1;
				        }		        			        
											
						long ownedGold=Long.parseLong(SaveData.getInstance().getGoldText(false));								
						DataNode config;
					    // The price is the "buy" value of the current level, not of the next one.
					    long needGold=(long)ld.get("level").get(Integer.toString(level)).getInt("buy");		   											
						if (ownedGold>=needGold) {	
							
			        		// A second clamp for the preview after the new level: level 4 with
			        		// maxLevel 5 gives nextLevel 5, and 6 is clamped back to 5.
			        		int nextLevel2=nextLevel+1;
			        		if (nextLevel2>maxLevel) nextLevel2=nextLevel;		        															
				        	config=ld.get("level").get(Integer.toString(nextLevel));
				        	DataNode config2=ld.get("level").get(Integer.toString(nextLevel2));
	
				        	// Items are charged at the current level's itemCnt. The next level's
				        	// itemCnt string is what the requirement labels show afterward.
				        	int curItemCnt=ld.get("level").get(Integer.toString(level)).getInt("itemCnt");
							int newGold=config.getInt("buy");
							int newD=config.getInt("data");				
							int newP=config2.getInt("data");
				        	String itemCnt=config.getString("itemCnt");
				        	for (int i=0;i<lst.length;i++) {					            	
				        		String itemId=lst[i];		
								// An item id missing from itemCounts throws when unboxed, and the
								// outer catch ends the handler.
								int remain=itemCounts.get(itemId);					
								if (remain<curItemCnt) {
									 MessageBanner message = Pools.obtain(MessageBanner.class);           
					    				message.showQuick(UiHelper.getBundle().get("error.treasureCnt"));
					    				getStage().addActor(message);	
					    				UiHelper.sceneActors.add(message);  
									return;
								}
								remain=remain-curItemCnt;						
								sb.append("update treasureItem set cnt='"+CryptoHelper.getInstance().encrypt(Integer.toString(remain))+"'");
								sb.append(" where id='"+CryptoHelper.getInstance().encrypt(itemId)+"';");						
								itemCounts.put(itemId, remain);	
								// This updates the top count label and sets this row's requirement
								// label to the next level's count.
								updateTreasureLabels(key,itemId,itemCnt);							
				        	}											
																							
							// The level label lives on the row table, so it is searched from the
							// dialog; the other three labels are children of the button.
							Label levelLabel=(Label) findActor("levelLabel_"+key);	
							Label levelUpGoldTxt=(Label) btn.findActor("levelUpGoldTxt_"+key);							
							Label currentDes=(Label) btn.findActor("currentDes_"+key);		
							Label afterDes=(Label) btn.findActor("afterDes_"+key);	
							if (levelLabel!=null) levelLabel.setText("Lv "+nextLevel);		
							if (levelUpGoldTxt!=null) levelUpGoldTxt.setText(String.format(Locale.KOREA, "%,d", newGold));	
							if (currentDes!=null) currentDes.setText(""+newD+"%");	
							if (afterDes!=null) afterDes.setText(""+newP+"%");																																			
											
							levels.put(key, nextLevel);	
			           		// The new level's data value is sent to QuestState as the bonus for
			           		// this skillType.
			           		QuestState.getInstance().setBonus(skillType, newD);			           		
				        	// Gold goes through addGold with needGold, the HUD is refreshed, and
				        	// only then is the batched SQL run.
				        	SaveData.getInstance().addGold(false, needGold); 
				        	
				        	HudLabels.getInstance().refreshGold();
				        	SaveData.getInstance().execBatchSql(sb.toString());		
				        	// Every row is re-checked because gold and items are shared, so a
				        	// purchase in one row can disable others.
				        	onRefresh();				
				        				        		
						}else{	
							MessageBanner message = Pools.obtain(MessageBanner.class);           
		    				message.showQuick(UiHelper.getBundle().get("error.gold"));
		    				getStage().addActor(message);	
		    				UiHelper.sceneActors.add(message);   
						}		
	
					}catch (Exception ex) {ex.printStackTrace();}
				}	}	);								
			// Each row cell is 565x140, with the 35 and 20 padding over the 530x120 board.
			tmpTable0.add(upgradeEntry).width(530+35).height(120+20).padBottom(2).row();	
		}
	    // The item-box row comes last in the same scrolling content, after every treasure row.
	    tmpTable0.add(createItemBox()).width(530+35).height(120+20);
		ScrollPane dcScrollPane = new ScrollPane(tmpTable0, new ScrollPane.ScrollPaneStyle());    		
		getContentTable().add(dcScrollPane).width(600).height(430);	  		    		         		        
	 }
	
	/**
	 * Re-decides each button's disabled state from the current gold text and itemCounts. The item
	 * box needs goldCost and requiredItemCount I08 items; a treasure row below maxLevel needs its
	 * level's "buy" in gold and itemCnt of each listed item.
	 */
	@Override 
	public void onRefresh() {
		long ownedGold=Long.parseLong((SaveData.getInstance().getGoldText(false)));		
		try {			
			DataNode treasureData=QuestState.getInstance().treasureNode;
			for (int j=0;j<buttons.size;j++) {			
				ImageButton levelUp=buttons.get(j);	
				String id=levelUp.getName().replace("btn_", "");
				// The item-box button is named "btn_itemBox", so its id is "itemBox" and it takes
				// this branch.
				if (id.equals("itemBox")) {					
					if (this.goldCost>ownedGold) {
						levelUp.setDisabled(true);
					}else {
						// When I08 is not owned at all, the button is disabled and its label
						// colour is left as is.
						if (this.itemCounts.get("I08")!=null) {
							int remain=this.itemCounts.get("I08");
							Label itemCnt=(Label) findActor("treasureItemCntLabel_itemBox");
							if (remain<this.requiredItemCount) {
								levelUp.setDisabled(true);
								if (itemCnt!=null)itemCnt.setColor(Color.WHITE);
							}else {
								levelUp.setDisabled(false);
								if (itemCnt!=null)itemCnt.setColor(Color.YELLOW);
							}						
						}else {
							levelUp.setDisabled(true);
						}				
					}
				}else {
					// Ids with no node in treasureData are skipped and keep their current state.
					DataNode ld=treasureData.get(id);			
					if (ld==null) continue;
				
					int level=levels.get(id);					
					DataNode config=ld.get("level").get(Integer.toString(level));
					int maxLevel=ld.getInt("maxLevel");			
					int buyCost=(int)config.getInt("buy");
					if (level<maxLevel) {
						if (buyCost>ownedGold) {
							levelUp.setDisabled(true);
						}else {														
							String buy=ld.get("level").get(Integer.toString(level)).getString("item");
							String[] lst = buy.split(",");					
							int itemCnt=ld.get("level").get(Integer.toString(level)).getInt("itemCnt");
							int checkItemCnt=0, totalItemCnt=0;	
							// Same rule as in onBuild, except that labels of items not owned at
							// all keep their colour.
							for (int i=0;i< lst.length;i++) {							
								String pid=lst[i];													
								if (itemCounts.get(pid)!=null) {		
									int remain=itemCounts.get(pid);
									Label checkTxt=(Label) findActor("treasureItemCntLabel_"+id+"_"+pid);
									if (remain<itemCnt) {	
										if (checkTxt!=null) checkTxt.setColor(Color.WHITE);
									}else{checkItemCnt++;
										if (checkTxt!=null) checkTxt.setColor(Color.YELLOW);
									}
								}						
								totalItemCnt++;	
							}						
							if (checkItemCnt>=totalItemCnt) levelUp.setDisabled(false);
				         	else levelUp.setDisabled(true);		
						}
					}else {
						// Maxed rows stay disabled whatever gold and items are owned.
						if (!levelUp.isDisabled()) levelUp.setDisabled(true);
					}
				}
			}
		}catch (Exception e) {e.printStackTrace();}						
	}				

	//itemBox
	public Table createItemBox() {
		// Builds the item-box row on the shared board drawable and adds its button to buttons, so
		// onRefresh can manage it like the level-up buttons.
		Table itemBox=new Table().center();
		itemBox.setBackground(boardDrawable);		
	
		Image itemBoxImg=new Image(UiHelper.getAtlas("icon").findRegion("boxItem1"));
		itemBoxImg.setBounds(25, 80, 38, 34);	
		itemBox.addActor(itemBoxImg);
		
		Label title = new Label(UiHelper.localize("shop.boxItem1"), UiHelper.getBoldLabelStyle());
		title.setAlignment(Align.left);					
		title.setBounds(82, 80, 200, 30);		
		itemBox.addActor(title);

		
		Table tmpTable=new Table().center();		
		tmpTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Coupon_window"))));
		tmpTable.setBounds(25+148, 80-2, 200+2, 38);
	
		// The percentages are fixed text appended to the localized grade names.
		Label gradeM = new Label(UiHelper.getBundle().get("item.gradeM") + " 95%",  UiHelper.getCaptionLabelStyle());	
		gradeM.setColor(0.2f, 0.35f, 1f, 1);
		Label gradeR = new Label(UiHelper.getBundle().get("item.gradeR") + " 5%",  UiHelper.getCaptionLabelStyle());		
		gradeR.setColor(Color.PURPLE);	
		tmpTable.add(gradeM).padRight(12);
		tmpTable.add(gradeR);
		itemBox.addActor(tmpTable);
		
		Table tmpTable2=new Table().left();
		tmpTable2.setBounds(25,15, 350, 60);		
		Image itemImg=new Image(UiHelper.getAtlas("treasure").findRegion("I08"));
		Image multiply=new Image(UiHelper.getAtlas("icon").findRegion("multiply"));
		tmpTable2.add(itemImg).width(40).height(40).padRight(3);
		tmpTable2.add(multiply).width(20).height(20).padRight(3);
		Label tmpLabel = new Label("35", UiHelper.getSubLabelStyle());
		tmpLabel.setName("treasureItemCntLabel_itemBox");		
		tmpLabel.setAlignment(Align.center);				
		tmpTable2.add(tmpLabel).width(20).height(20).padRight(10);
		itemBox.addActor(tmpTable2);
		
		ImageButton levelUp = new ImageButton(style);
		levelUp.setName("btn_itemBox");
		levelUp.setBounds(385, 10, 160, 110);	
		// The initial state checks only the I08 count; gold is first taken into account by
		// onRefresh.
		if (itemCounts.get("I08")!=null) {
			int remain=itemCounts.get("I08");
			if (remain>=this.requiredItemCount) {
				tmpLabel.setColor(Color.YELLOW);
				levelUp.setDisabled(false);
			}else {
				levelUp.setDisabled(true);
			}	
		}else {
			levelUp.setDisabled(true);
		}
		
		Image gold=new Image( UiHelper.getAtlas("icon").findRegion("icon_gold"));
		gold.setPosition(7, 23);
		levelUp.addActor(gold);	
		Label price = new Label(String.format(Locale.KOREA, "%,d",this.goldCost), UiHelper.getSubLabelStyle());
		price.setBounds(30, 23, 130, 30);	
		price.setAlignment(Align.center);	
		levelUp.addActor(price);	
		
		Label priceTxt = new Label(UiHelper.localize("other.buy"), UiHelper.getCaptionLabelStyle());	
		priceTxt.setBounds(0, 65, 160, 20);	
		priceTxt.setAlignment(Align.center);	
		levelUp.addActor(priceTxt);		
		
		buttons.add(levelUp);							
		itemBox.addActor(levelUp);		
		// Buys an item box for gold and I08 treasure items
		levelUp.addListener(new ChangeListener() {
			@Override public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				ImageButton btn = (ImageButton)actor;
				try {					
					// A full inventory is checked first and shows a message for 3 units of
					// showMessage's duration argument, before gold or items are looked at.
					if (SaveData.getInstance().countItems()>=SaveData.getInstance().getItemMaxCnt()) {	
		        		MessageBanner message = Pools.obtain(MessageBanner.class);           
		        		message.showMessage(UiHelper.getBundle().get("error.itemMax"),3);
		        		getStage().addActor(message);	
		        		UiHelper.sceneActors.add(message); 
		        		return;
					}							
					long ownedGold=Long.parseLong(SaveData.getInstance().getGoldText(false));														
					if (ownedGold>=goldCost) {		
						// If I08 is absent, unboxing throws and the empty catch ends the handler
						// without any message.
						int remain=itemCounts.get("I08");					
						if (remain<requiredItemCount) {
							MessageBanner message = Pools.obtain(MessageBanner.class);           
							message.showQuick(UiHelper.getBundle().get("error.treasureCnt"));
		    				getStage().addActor(message);	
		    				UiHelper.sceneActors.add(message);  
							return;
						}
						remain=remain-requiredItemCount;									
						String itemValue=CryptoHelper.getInstance().encrypt(Integer.toString(remain));
						String itemId=CryptoHelper.getInstance().encrypt("I08");							
						// The count and labels update and onRefresh runs before the SQL exists.
						// The update statement is passed to UiHelper.showSummonResult rather than
						// run here.
						itemCounts.put("I08", remain);			
						updateItemLabel("I08");
						
						onRefresh();
						
						String sql="update treasureItem set cnt='"+itemValue+"' where id='"+itemId+"';";	
						UiHelper.showSummonResult(dialogs, getStage(), 'I','X',"", sql);						
			    		SaveData.getInstance().addGold(false, goldCost);
			    		HudLabels.getInstance().refreshGold();
			    		// If a hero detail dialog is registered and has an item panel, its items
			    		// are reloaded with 'A' so the new box item can appear there.
			    		if (dialogs.get("heroDetailDialog")!=null) {
			    			HeroDetailDialog heroDialog=(HeroDetailDialog) dialogs.get("heroDetailDialog");
							 if (heroDialog.itemPanel!=null) heroDialog.reloadItems('A');
			    		}	
					}else{	
						MessageBanner message = Pools.obtain(MessageBanner.class);           
	    				message.showQuick(UiHelper.getBundle().get("error.gold"));
	    				getStage().addActor(message);	
	    				UiHelper.sceneActors.add(message);   
					}	
				}catch (Exception ex) {}
			}	}	);		
		return itemBox;		
	}			
	
	/**
	 * Updates only the top-grid count label of one item; it does nothing when the id has no count
	 * or no label.
	 */
	public void updateItemLabel(String id) {		
		if (this.itemCounts==null) return;
		if (itemCounts.get(id)==null) return;		
		Label itemCntLabel=(Label) findActor("itemCntLabel_"+id);
		if (itemCntLabel!=null) itemCntLabel.setText(Integer.toString(itemCounts.get(id)));	
	}
		
	/**
	 * id is the treasure key and id2 the item id; the top-grid label gets the owned count, and
	 * that row's requirement label gets itemCnt as text.
	 */
	public void updateTreasureLabels(String id,String id2,String itemCnt) {	
		if (this.itemCounts==null) return;
		if (itemCounts.get(id2)==null) return;
	
		Label itemCntLabel=(Label) findActor("itemCntLabel_"+id2);
		if (itemCntLabel!=null) itemCntLabel.setText(Integer.toString(itemCounts.get(id2)));
		
		Label treasureItemCntLabel=(Label) findActor("treasureItemCntLabel_"+id+"_"+id2);
		if (treasureItemCntLabel!=null) treasureItemCntLabel.setText(itemCnt);	
	}
		
	/**
	 * Rewrites every top-grid count label from itemCounts; an empty itemIds means no rows were
	 * loaded, so nothing is done.
	 */
	public void refreshItemLabels() {	
		if (this.itemCounts==null) return;
		if (itemIds.length()<=0) return;	
		Set<String> key = itemCounts.keySet();
		for (String id2:key) {			
			Label itemCntLabel=(Label) findActor("itemCntLabel_"+id2);
			if (itemCntLabel!=null) itemCntLabel.setText(Integer.toString(itemCounts.get(id2)));
		}		
	}
	
	@Override
	public Dialog show(Stage stage, Action action) {
		SoundManager.getInstance().playUiClick();
		return super.show(stage, action);
	}
}
