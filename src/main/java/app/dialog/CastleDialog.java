/*
 * Shows an upgrade shop as three tabbed scrolling lists (castle, magic and relic rows) built from
 * the castle, magic and infinite tables in SaveData, with one row per table node. Each row reads
 * its saved level from the "castle" store through queryHero, and both the id and the level pass
 * through the codec's encrypt and decrypt. A purchase goes through applyLevelUp, or through the
 * relic row's own listener. Either path checks the balance, writes the new level, redraws the
 * row's labels and ends with onRefresh, which enables or disables every buy button against the
 * current gold, jewel and stone. The levels map, the buttons list, castle01Level, bulkButton and
 * idleTimer are shared by all of these, so onBuild must run before any tab change or refresh.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.LevelUpEffect;
import app.effect2.MessageBanner;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.db.QueryException;
import game.db.QueryResult;
import util2.DataNode;
import util2.DialogRegistry;
import util2.ObjectList;
import util2.Pools;

public class CastleDialog extends BaseDialog 
{	
	/**
	 * One pane per tab. All three are created in onBuild and stacked at the same bounds, and only
	 * visibility decides which one shows.
	 */
	private ScrollPane castlePane;
	private ScrollPane infinitePane;
	private ScrollPane magicPane;
	
	private ImageButton bulkButton;
	/**
	 * Node lists read once in the constructor. Each child node describes one upgrade row, and its
	 * name is the key used for button names, actor names and the saved level id.
	 */
	private DataNode castleList = null;
	private DataNode infiniteList = null;
	private DataNode magicList = null;
	
	/**
	 * Shared by every row, so all rows draw the same board drawable and button textures.
	 */
	private Drawable rowBackground     = null;
    ImageButton.ImageButtonStyle buttonStyle = null;
    CryptoHelper codec = CryptoHelper.getInstance();    
    /**
     * Last known level per row key. The row builders fill it, each purchase updates it, and
     * onRefresh reads it for castle and magic keys, so a key is only present once its row has been
     * built.
     */
    private HashMap<String, Integer> levels = new HashMap<String, Integer>();
    /**
     * Mirrors the castle01 row's level. The castle16 row stays locked while this is below 1000.
     */
    private int castle01Level = 0;
        
    /**
     * Seconds the x5 bulk button has been visible. act hides the button once this reaches 7, and
     * it is reset whenever the button is shown or pressed.
     */
    float idleTimer = 0;
    DialogRegistry<String,BaseDialog> dialogs;
    
    /**
     * Every buy button from all three panes, named "btn_" plus the row key. onRefresh walks this
     * list to update enabled states.
     */
    private ObjectList<ImageButton> buttons;
    
    ImageTextButton castleTab, magicTab, relicTab;
        
    /**
     * Builds only the chrome here: the close icon, the three tabs, and the stone icon and key
     * label used by the relic tab. The panes and rows come later from onBuild.
     */
    public CastleDialog(String title, WindowStyle windowStyle, final ButtonGroup<ImageButton> buttonGroup, DialogRegistry<String,BaseDialog> dialogs) 
	{
		super(title, windowStyle);
		this.dialogs = dialogs;
		
		setupWindow();
		
		Actor closeIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
		closeIcon.setBounds(550, -55, 50, 50);
		closeIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playUiClick();
				// Unchecks whatever button in the caller's group is checked before hiding, so that
				// group does not stay selected after the dialog closes.
				ImageButton abut = buttonGroup.getChecked();
				if ((abut!=null) && (abut.isChecked())) abut.setChecked(false);
					
				hide(null);
			}
		});
		getTitleTable().addActor(closeIcon);
						
		castleList = SaveData.getInstance().getCastleTable();
		infiniteList = SaveData.getInstance().getInfiniteTable(); 
		magicList = SaveData.getInstance().getMagicTable(); 
		
		buttons = new ObjectList();
		
        rowBackground = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Contents_board2")));
        buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));
        
        ImageTextButton.ImageTextButtonStyle tabStyle = new ImageTextButton.ImageTextButtonStyle();
        tabStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE_tab1")));
        tabStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE_tab2")));
        tabStyle.checked = tabStyle.down;
        tabStyle.font = AssetLoader.defaultFont;
        
        castleTab = new ImageTextButton(UiHelper.getBundle().get("other.castle"), tabStyle);
        magicTab = new ImageTextButton(UiHelper.localize("other.magic"), tabStyle);
        relicTab = new ImageTextButton(UiHelper.localize("other.relic"), tabStyle);  
        
        // With both the minimum and maximum check count at 1, exactly one tab is checked at any
        // time. Clicking a new tab unchecks the old one, and the change events fire for both tabs.
        ButtonGroup tabGroup = new ButtonGroup<ImageButton>();
        tabGroup.setMinCheckCount(1);
        tabGroup.setMaxCheckCount(1);
        tabGroup.add(castleTab);
        tabGroup.add(magicTab);
        tabGroup.add(relicTab);   
        
        final Image image = new Image(UiHelper.getAtlas("icon").findRegion("icon_infiniteStone"));
        image.setPosition(410, -110);
		image.setVisible(false);
        getTitleTable().addActor(image);
        // The shared HUD key label is moved into this title table and hidden. The tab listener
        // shows it, together with the stone icon, only while the relic tab is checked.
        final Label keyLabel = HudLabels.getInstance().getKeyLabel();
        keyLabel.setVisible(false);
        keyLabel.setPosition(450, -108);        
        getTitleTable().addActor(keyLabel);
        
        ChangeListener tabListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Pane visibility is set before the checked test below, so the event from the tab
				// being unchecked also hides its pane. The sound and icon switch then run only for
				// the newly checked tab. This listener relies on onBuild having created all three
				// panes.
				castlePane.setVisible(castleTab.isChecked());
				magicPane.setVisible(magicTab.isChecked());
				infinitePane.setVisible(relicTab.isChecked());
				onRefresh();
				
				ImageTextButton ibtn = (ImageTextButton)actor;
				if (!ibtn.isChecked()) return;
				SoundManager.getInstance().playUiClickAlt();
				
				if (relicTab.isChecked()) {
					image.setVisible(true);
					keyLabel.setVisible(true);
				}
				else {
					image.setVisible(false);
					keyLabel.setVisible(false);
				}
			}
		};
        castleTab.setPosition(28,-114);
        magicTab.setPosition(150,-114);
        relicTab.setPosition(272,-114);
        castleTab.addListener(tabListener);
        magicTab.addListener(tabListener);
        relicTab.addListener(tabListener);
        getTitleTable().addActor(castleTab);
        getTitleTable().addActor(magicTab);
        getTitleTable().addActor(relicTab);
		
	}
	
	@Override	
	public void onBuild()
	{
		super.onBuild();
		
		ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
				
        Table tbl = new Table();
        tbl.top();
        castlePane = new ScrollPane(tbl, style);
        
        try
		{
            // Rows are built in the node list's order. A castle16 row only sees the right
            // castle01Level if the castle01 node comes before it.
            DataNode root = castleList;
			Iterator iterator = root.iterator();
			
			DataNode node;
			while (iterator.hasNext()) 
			{	
				node = (DataNode) iterator.next();
				
				// castle13 gets a 50-pixel help strip (icon plus gray caption) placed directly
				// above its own row.
				if (node.name.equals("castle13"))
				{
					Group tbl1 = new Table();
					Actor helpMark = new Image(UiHelper.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
					helpMark.setPosition(10, 10);
					tbl1.addActor(helpMark);
	
					Label tf = new Label(UiHelper.getBundle().get("label.idle.help"), UiHelper.getCaptionLabelStyle());
					tf.setPosition(50, 15);
					tf.setAlignment(Align.left);   
					tf.setColor(UiHelper.createGrayColor());	
					tbl1.addActor(tf);
	
					tbl.add(tbl1).width(565).height(50).padTop(2).padBottom(2).row();
				}		            
				
				// Every castle row is a fixed 565 by 130 cell. The contents of each row are
				// positioned absolutely inside it by buildCastleRow.
				tbl.add(buildCastleRow(node)).width(565).height(130).padBottom(2).row();
			}
			
		}
		catch (Exception e)
		{
			// A failure partway through keeps the rows already added and skips the rest of this
			// pane. The other two panes are still built.
			e.printStackTrace();
		}
        
        castlePane.setBounds(15, 30, 570, 505);
        getContentTable().addActor(castlePane);    		

		// infinite
        Table tbl2 = new Table();
        tbl2.top();
        infinitePane = new ScrollPane(tbl2, style);
        // The relic and magic panes start hidden so that only the castle pane shows at first.
        infinitePane.setVisible(false);
        
        try
		{			
            DataNode root = infiniteList;
			Iterator iterator = root.iterator();
			
			DataNode node;
			while (iterator.hasNext()) 
			{				
				node = (DataNode) iterator.next();
				tbl2.add(buildInfiniteRow(node)).width(565).height(140).padBottom(2).row();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        infinitePane.setBounds(15, 30, 570, 505);
        getContentTable().addActor(infinitePane);	  
        
        // magic
        Table tbl3 = new Table();
        tbl3.top();
        magicPane = new ScrollPane(tbl3, style);
        magicPane.setVisible(false);
        
        try
		{
			// The magic pane starts with a 40-pixel header of three scroll icons and a help
			// caption. The actual magic rows follow it.
			Table tbl1 = new Table();
			tbl1.left();
			Image scroll1 = new Image(UiHelper.getAtlas("icon").findRegion("panel_magicScroll1"));
			Image scroll2 = new Image(UiHelper.getAtlas("icon").findRegion("panel_magicScroll2"));
			Image scroll3 = new Image(UiHelper.getAtlas("icon").findRegion("panel_magicScroll3"));
			
			tbl1.add(scroll1).width(40).height(40).padRight(5).padLeft(20);
			tbl1.add(scroll2).width(40).height(40).padRight(5);
			tbl1.add(scroll3).width(40).height(40);
			
			Actor helpMark = new Image(UiHelper.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
			helpMark.setPosition(160, 4);
			tbl1.addActor(helpMark);

			Label tf1 = new Label(UiHelper.getBundle().get("label.magic.help"), UiHelper.getCaptionLabelStyle());
			tf1.setPosition(195, 8);
			tf1.setAlignment(Align.left);   
			tf1.setColor(UiHelper.createGrayColor());		
			tbl1.addActor(tf1);
			
			tbl3.add(tbl1).width(565).height(40).padBottom(5).row();

			Iterator iterator = magicList.iterator();			
			DataNode node;
			while (iterator.hasNext()) 
			{				
				node = (DataNode) iterator.next();								
				// Magic rows reuse the castle row builder, so they take part in the same levels
				// map, buttons list and applyLevelUp path.
				tbl3.add(buildCastleRow(node)).width(565).height(130).padBottom(2).row();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        magicPane.setBounds(15, 30, 570, 505);
        getContentTable().addActor(magicPane);	         
        
        
	}
	
	@Override
	public void onRefresh()
	{		
	    super.onRefresh();	    

	    // All three balances are parsed from SaveData's text form once per refresh. A non-numeric
	    // text throws here, before the try block, and so is not caught by it.
	    long yourGold = Long.parseLong(SaveData.getInstance().getGoldText(false)); 
	    long yourJewel = Long.parseLong(SaveData.getInstance().getJewelText(false)); 
	    long yourStone = Long.parseLong(SaveData.getInstance().getInfiniteStoneText(false));
	    
		try
		{				
			// The branch for each button is chosen by its key prefix (castle, infinite or magic),
			// and the tab's isVisible is tested alongside it. A button is disabled when its row is
			// at max level or the price exceeds the matching balance.
			for (int i=0; i<buttons.size; i++)
			{
				ImageButton button = buttons.get(i);
				// Strips the "btn_" prefix to recover the row key, for example "btn_castle07"
				// becomes "castle07".
				String key = button.getName().replace("btn_", "");

				if ((castleTab.isVisible()) && (key.startsWith("castle")))
				{
				    codec.encrypt(key);					
				    DataNode cs2 = castleList.get(key);
				    int maxLevel = cs2.getInt("maxLevel");
				    char buyType = cs2.getChar("buyType"); // 'G' for gold, otherwise jewel
				    
				    // Unboxes the cached level. This requires buildCastleRow to have stored the
				    // key already.
				    int level = levels.get(key);
				        				    
				    // castle16 has no price table. Its price comes from calculateUpgradeCost, and
				    // the button stays disabled until castle01 reaches level 1000, whatever the
				    // gold balance.
				    if (key.equals("castle16"))
				    {					
						long price = UiHelper.calculateUpgradeCost(level);

			    		if (castle01Level < 1000)
			    		{
							if (!button.isDisabled()) button.setDisabled(true);
			    		}
			    		else
			    		{
				    		if (level < maxLevel)
				    		{
			    				if (price > yourGold) button.setDisabled(true);
			    				else button.setDisabled(false);		
				    		}
				    		else
				    		{
				    			if (!button.isDisabled()) button.setDisabled(true);
				    		}
			    		}
				    }
				    else
				    {	
				    	long price = 0;
				    	// The levelTbl entry for the current level holds the price of the next
				    	// step, for example level 3 reads levelTbl "3".buy.
				    	price = cs2.get("levelTbl").get(Integer.toString(level)).getInt("buy");						    	

			    		if (level < maxLevel)
			    		{
			    			if (buyType == 'G')
			    			{
			    				if (price > yourGold) button.setDisabled(true);
			    				else 
			    				{
			    					button.setDisabled(false);
			    					
									// Only castle01 has the x5 bulk button, and it is enabled only
									// when its nextBuy amount is affordable. It is not touched
									// when the single-step price is unaffordable.
									if (key.equals("castle01"))
									{
										// bulk purchase x5
										long nextPrice =  cs2.get("levelTbl").get(Integer.toString(level)).getInt("nextBuy");
										if (nextPrice > yourGold) bulkButton.setDisabled(true);
					    				else bulkButton.setDisabled(false);																							
									}
			    				}		
			    			}
			    			else
			    			{
			    				if (price > yourJewel) button.setDisabled(true);
			    				else button.setDisabled(false);	
			    			}
			    			
			    		}
			    		else
			    		{
			    			if (!button.isDisabled()) button.setDisabled(true);
			    		}
				    }
				}
				else if ((relicTab.isVisible()) && (key.startsWith("infinite")))
				{
				    // Relic levels are re-read from storage on every refresh instead of from the
				    // levels map. With no stored row, level 0 is used, so the price is levelTbl
				    // "0".buy.
				    String key0 = codec.encrypt(key);

				    DataNode cs = infiniteList.get(key);
				    int maxLevel = cs.getInt("maxLevel");
				    
				    int level = 0;
				    QueryResult result = SaveData.getInstance().queryHero("castle", "level", "id='"+ key0+ "'");
				    if (result.next()) 
				    {		
				    	level = Integer.parseInt(codec.decrypt(result.getString("level")));
				    }
				    
				    // Prices here are compared against the stone balance, not gold or jewel.
				    int price = cs.get("levelTbl").get(Integer.toString(level)).getInt("buy");
				    
		    		if (level < maxLevel)
		    		{			    		
		    			if (price > yourStone) button.setDisabled(true);
		    			else button.setDisabled(false);		    			
		    		}
		    		else
		    		{
		    			if (!button.isDisabled()) button.setDisabled(true);
		    		}		    
		    		
				}
				else if ((magicTab.isVisible()) && (key.startsWith("magic")))
				{
				    codec.encrypt(key);					
				    DataNode cs2 = magicList.get(key);
				    int maxLevel = cs2.getInt("maxLevel");
				    char buyType = cs2.getChar("buyType"); // 'G' for gold, otherwise jewel
				    
				    int level = levels.get(key);
		    	    // Magic rows follow the same rule as castle rows: gold when buyType is 'G',
		    	    // jewel otherwise.
		    	    DataNode cs3 = cs2.get("levelTbl").get(Integer.toString(level));
		    	    int price = cs3.getInt("buy");
		    	    
		    		if (level < maxLevel)
		    		{
		    			if (buyType == 'G')
		    			{
		    				if (price > yourGold) 
		    				{button.setDisabled(true); }
		    				else 
		    				{button.setDisabled(false); }
		    				
		    				// Shrinks magic01's price text as the number grows. A price of
		    				// 25,000,000 scales to 0.95, and 150,000,000 scales to 0.85. The scale
		    				// is only set when it differs, and it is never raised back by this
		    				// code.
		    				if (key.equals("magic01")) {
			    			    if (price >= 100000000) {
									Label levelupLabel = (Label) button.findActor("levelupBuyTxt1_"+key);
									if (levelupLabel!=null)
										if (levelupLabel.getFontScaleX()!=0.85f) 
											levelupLabel.setFontScale(0.85f);
			    			    } 
			    			    else if (price >= 10000000) {
									Label levelupLabel = (Label) button.findActor("levelupBuyTxt1_"+key);
									if (levelupLabel!=null)
										if (levelupLabel.getFontScaleX()!=0.95f) 
											levelupLabel.setFontScale(0.95f);
			    			    }
		    				}
		    			}
		    			else
		    			{
		    				if (price > yourJewel) button.setDisabled(true);
		    				else button.setDisabled(false);
		    			}		    			
		    		}
		    		else
		    		{
		    			if (!button.isDisabled()) button.setDisabled(true);
		    		}		    
				}			
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			    
	}
	
	/**
	 * Buys buyCount levels for one castle or magic row, then updates that row's labels in place
	 * and re-runs onRefresh. The label parameters are the actors created for the row by
	 * buildCastleRow, and his is the row's buy button. Returns early with a banner if the balance
	 * is too low.
	 */
	public void applyLevelUp(final ImageButton his, final DataNode node, final String key, int buyCount, int maxLevel, char buyType, char dataType, String unit, final Label levelLabel, final Label currentDesLabel, 
			final Label afterDesLabel, final Label buyLabel, final Label levelupLabel)
	{
		try
		{						    
		    int nowLevel = 0;
		    long yourJewel = Long.parseLong(SaveData.getInstance().getJewelText(false)); 
		    long yourGold = Long.parseLong(SaveData.getInstance().getGoldText(false)); 
			
		    // The stored level is the source of truth here, not the levels map. If a row exists
		    // the level is raised, otherwise a new row at level 1 is inserted.
		    QueryResult result = SaveData.getInstance().queryHero("castle", "level", "id='"+ codec.encrypt(key)+ "'");
		    if (result.next()) 
		    {
		    	nowLevel = Integer.parseInt(codec.decrypt(result.getString("level")));
		    	// Clamped to maxLevel: at level 98 with maxLevel 100, an x5 buy gives 103, which
		    	// becomes 100. The price is still the full nextBuy amount.
		    	int buyLevel = nowLevel + buyCount;
		    	if (buyLevel > maxLevel) buyLevel = maxLevel;

		    	// price at the current level
		    	long price = 0;
		    	// castle16's price is computed from its level. For other rows, a buyCount above 4
		    	// (the x5 button) takes nextBuy from the current level entry and a single step
		    	// takes buy.
		    	if (key.equals("castle16"))
		    	{	    	
		    		price = UiHelper.calculateUpgradeCost(nowLevel);
		    	}
		    	else
		    	{
			    	if (buyCount>4)
			    	{
				    	price = node.get("levelTbl").get(Integer.toString(nowLevel)).getInt("nextBuy");
			    	}
			    	else
			    	{		    	
			    	    price = node.get("levelTbl").get(Integer.toString(nowLevel)).getInt("buy");
		    	    }
		    	}
		    	
	            // 'G' rows are checked against and paid in gold, and all others in jewel. The
	            // jewel amount is narrowed to int when it is passed on.
	            if (buyType=='G')
	            {
		            if (price > yourGold) 
		            {
						MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
						messageBanner.showQuick(UiHelper.getBundle().get("error.gold"));
						getStage().addActor(messageBanner);
						if (UiHelper.sceneActors!=null)
							UiHelper.sceneActors.add(messageBanner);
		            	return;
		            }
		    		// The price is passed to addGold with the false flag, and the HUD gold label
		    		// is redrawn right after.
		    		SaveData.getInstance().addGold(false, price);
		            HudLabels.getInstance().refreshGold();
	            }
	            else
	            {
		            if (price > yourJewel) 
		            {
						MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
						messageBanner.showQuick(UiHelper.getBundle().get("error.jewel"));
						getStage().addActor(messageBanner);
						if (UiHelper.sceneActors!=null)
							UiHelper.sceneActors.add(messageBanner);
		            	return;
		            }
		    		SaveData.getInstance().addJewel(false, (int)price);
		            HudLabels.getInstance().refreshJewel();
	            }
	            // The new level is written only after payment succeeds. Both the level text and
	            // the id are encrypted, matching the way rows are read back.
	            nowLevel = buyLevel;
		    	SaveData.getInstance().execSql("update castle set level='" + codec.encrypt(Integer.toString(buyLevel)) + "' where id='" + codec.encrypt(key) + "' ");
	            // Keeps castle01Level current, so castle16's lock can be lifted in the same
	            // session.
	            if (key.startsWith("castle01")) castle01Level = buyLevel;
		    }
		    else
		    {    
				// No stored row yet means the row is at level 0. This branch always lands on level
				// 1, even for an x5 buy, and charges the level-0 price.
				long price = 0;
		    	if (key.equals("castle16"))
		    	{	    	
		    		price = UiHelper.calculateUpgradeCost(nowLevel);
		    	}
		    	else
		    	{	
				    // not bought yet: price of level 0
		    	    price = node.get("levelTbl").get("0").getInt("buy");
		    	}
	            if (buyType=='G')
	            {
		            if (price > yourGold) 
		            {
						MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
						messageBanner.showQuick(UiHelper.getBundle().get("error.gold"));
						getStage().addActor(messageBanner);
						// Unlike the branch above, this adds to sceneActors without checking it
						// for null first.
						UiHelper.sceneActors.add(messageBanner);
		            	return;
		            }
		    		SaveData.getInstance().addGold(false, price);
		            HudLabels.getInstance().refreshGold();
	            }
	            else
	            {
		            if (price > yourJewel) 
		            {
						MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
						messageBanner.showQuick(UiHelper.getBundle().get("error.jewel"));
						getStage().addActor(messageBanner);
						UiHelper.sceneActors.add(messageBanner);
		            	return;
		            }
		    		SaveData.getInstance().addJewel(false, (int)price);
		            HudLabels.getInstance().refreshJewel();
	            }
	            // The new row starts at level 1, and both its id and level are stored encrypted,
	            // like every other castle entry.
	            nowLevel = 1;
		    	String id = codec.encrypt(key);
		    	String levelstr = codec.encrypt("1");
			    SaveData.getInstance().execSql("insert into castle (id,level) values('"+id+"','"+levelstr+"'); "); 
		    }
		    
		    // Each successful purchase, single or x5, adds 1 to quest counter 'C'.
		    QuestState.getInstance().addQuestValue('C', 1);
		    
		    SoundManager.getInstance().playSoundIfIdle("click1");
										
			// The pooled level-up effect is attached to the row table named "tbl_" plus the key.
			// Keys starting with "magic0" are looked up in the magic pane and all others in the
			// castle pane. If no table is found, the effect is not added.
			LevelUpEffect effect = Pools.obtain(LevelUpEffect.class);
			if (effect!=null)
			{
				effect.start(40, 12, '1');

				Table ctbl = null;
				if (key.startsWith("magic0"))
					ctbl = (Table) magicPane.findActor("tbl_"+key);
				else
					ctbl = (Table) castlePane.findActor("tbl_"+key);

				if (ctbl!=null)
				{
					ctbl.addActor(effect);
					if (UiHelper.sceneActors!=null)					
						UiHelper.sceneActors.add(effect);
				}
			}
	        // Updates the cache that onRefresh reads, then derives the next display level, which
	        // is capped at maxLevel.
	        levels.put(key, nowLevel);
	        levelLabel.setText("Lv "+nowLevel);
	        // At max level, nextButtonLevel equals nowLevel, so the levelTbl lookup below stays
	        // inside the table and both labels show the same value.
	        int nextButtonLevel = nowLevel+1;
	        if (nextButtonLevel > maxLevel) nextButtonLevel = nowLevel;
	        
	        String current = "";
	        String next = "";
	        long buy = 0;
	        
	        // castle16 displays ten times its level, so level 3 shows "30" and then "40". Its buy
	        // price text is shrunk to 0.85 at 1,000,000,000 or more and to 0.95 at 100,000,000 or
	        // more.
	        if (key.equals("castle16"))
	        {
	        	current = Integer.toString(nowLevel * 10);
	        	next = Integer.toString(nextButtonLevel * 10);
        		long price2 = buy = UiHelper.calculateUpgradeCost(nowLevel);
				if (price2 >= 1000000000) {
					if (buyLabel.getFontScaleX()>0.85f) {
						buyLabel.setFontScale(0.85f);
					}
				} else if (price2 >= 100000000) {
					if (buyLabel.getFontScaleX()>0.95f) {
						buyLabel.setFontScale(0.95f);
					}
				}
	        }
	        else
	        {
	        	// Other rows read the displayed values from levelTbl. An 'I' row shows the data
	        	// text as it is, and an 'F' row shows it with one decimal.
	        	DataNode cs = node.get("levelTbl").get(Integer.toString(nowLevel));
	        	DataNode cs1 = node.get("levelTbl").get(Integer.toString(nextButtonLevel));
	        	buy = cs.getInt("buy");
	        	
		        if (dataType=='I')
		        {
		        	current = cs.getString("data");
		        	next = cs1.getString("data");
		        }
		        else if (dataType=='F')
		        {
			        current = String.format(Locale.KOREA, "%.1f", cs.getFloat("data"));  
			        next = String.format(Locale.KOREA, "%.1f", cs1.getFloat("data")); 
		        }
	        }

	        currentDesLabel.setText(current+unit);
	        afterDesLabel.setText(next+unit);
	        // The Korean locale's "%,d" inserts comma grouping, so 1234567 is shown as
	        // "1,234,567".
	        buyLabel.setText(String.format(Locale.KOREA, "%,d", buy));	        

	        // MAGIC
			if (key.startsWith("magic0"))
			{				
				// Magic purchases change the live hero dialog's stats directly if one is
				// registered. magic01 adds 2 and magic02 adds 5 to attackPercent, magic03 adds 0.5
				// to criticalChance, and magic04 adds 10 to criticalPower. The stat group number n
				// is passed to refreshStat.
				HeroDialog hero = (HeroDialog) dialogs.get("heroDialog");
				if (hero!=null) {				
				int n = 1;
				if (key.equals("magic01")) {
					hero.attackPercent += 2;
					n = 1;
				}
				else if (key.equals("magic02")) {
					hero.attackPercent += 5;
					n = 1;
				}
				else if (key.equals("magic03")) {
					hero.criticalChance += 0.5f;
					n = 2;
				}
				else if (key.equals("magic04")) {
					hero.criticalPower += 10;
					n = 3;
				}

				hero.refreshStat(n);
				}
			}
			
	        // On reaching max, the price becomes "MAX", the level-up caption is cleared, and
	        // castle01 also loses its bulk button.
	        if (nowLevel >= maxLevel) 
	        {
	        	buyLabel.setText("MAX");
	        	levelupLabel.setText("");
	        	
				if (bulkButton!=null && bulkButton.isVisible())
				{
					if (key.equals("castle01"))
		        	bulkButton.setVisible(false);
				}
	        	
	        	// Hides every Image child of the button (the currency icon) before adding the
	        	// crown. Labels are left in place.
	        	Group toRemove = his;
	        	ObjectList<Actor> kids = toRemove.getChildren();
	        	for (int i=0; i<kids.size; i++)
	        	{
	        		Actor kid = kids.get(i);
	        		if (!(kid instanceof Image)) continue;
	        		kid.setVisible(false);
	        	}

				Actor crown = new Image(UiHelper.getAtlas("icon").findRegion("crown"));
				crown.setPosition(7, 27);
				his.addActor(crown);    
				
		        // castle01 reaching max unlocks castle16. The lock text is removed, the level-0
		        // price is shown, the arrow is shown again and the values 0 and 10 are filled in.
		        // The lock icon is swapped for the gold icon at the standard spot.
		        if (key.startsWith("castle01"))
		        {
		        	Label des1 = (Label)castlePane.findActor("des_castle16");
		        	if (des1!=null) des1.remove();
		        	Label buyLabel0 = (Label)castlePane.findActor("levelupBuyTxt1_castle16");

					if (buyLabel0!=null) {
                    	long price2 = UiHelper.calculateUpgradeCost(0);		        	     
					    buyLabel0.setText(String.format(Locale.KOREA, "%,d",price2)); 
					}
		        	
		        	Image arrow = (Image)castlePane.findActor("addArrow_castle16");
		        	if (arrow!=null) arrow.setVisible(true);
		        	Label current16 = (Label)castlePane.findActor("currentDes_castle16");
		        	if (current16!=null) current16.setText("0");
		        	Label after16 = (Label)castlePane.findActor("afterDes_castle16");
		        	if (after16!=null) after16.setText("10");
		        	// Only the castle16 lock icon keeps the "goldImg_castle16" name. The gold-icon
		        	// branch in buildCastleRow renames its icon to "goldImg".
		        	Image good16 = (Image)castlePane.findActor("goldImg_castle16");		        	
		        	if (good16!=null)
		        	{
		        		good16.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("icon_gold"))));
		        		good16.setBounds(7, 23, 30, 30);
		        	}
		        }			    
	        }
	        else if (buyCount==1)
			{
				// After a single castle01 buy, the x5 button appears if gold covers nextBuy at the
				// new level. The gold compared here is the balance read before this purchase was
				// paid. The idle timer restarts so the button stays up for 7 seconds.
				if (bulkButton!=null && !bulkButton.isVisible())
				{
					if (key.equals("castle01"))
				    {
						DataNode cs3 =  node.get("levelTbl").get(Integer.toString(nowLevel));
						if (yourGold >= cs3.getInt("nextBuy")) 
						{
				        	bulkButton.setVisible(true);
				        	idleTimer = 0;
						}
				    }
				}
			}					
			
            // Re-evaluates every buy button, since the balance just changed for all rows that
            // share the same currency.
            onRefresh(); // update button state
	    }	
		catch (Exception e)
		{
			e.printStackTrace();
		}
            		
	}
	
    /**
     * Builds one castle or magic row: the frame, icon, name, current and next values, and a buy
     * button whose listener calls applyLevelUp with this row's labels. It also registers the key's
     * level in the levels map and the button in the buttons list.
     */
    public Table buildCastleRow(final DataNode node) throws QueryException, BadPaddingException, IllegalBlockSizeException 
    {    							
	    final String key = node.name;

        final int maxLevel = node.getInt("maxlevel");
	    final char buyType = node.getChar("buyType"); // 'G' for gold, otherwise jewel
	    final char dataType = node.getChar("dataType"); // 'I' 'F'
	    final String unit = node.getString("unit");
	    
	    int nowLevel = 0;

	    String current = "";
	    String next = "";		    
        long buy = 0;	   	    
	    
	    // Reads the stored level for this key. If there is no row, it stays at 0, and the level
	    // label is later left blank.
	    QueryResult result = SaveData.getInstance().queryHero("castle", "level", "id='"+ codec.encrypt(key)+ "'");
	    if (result.next()) 
	    {
	    	nowLevel = Integer.parseInt(codec.decrypt(result.getString("level")));
	    }
	    int nextButtonLevel = nowLevel+1;
	    if (nextButtonLevel > maxLevel) nextButtonLevel = nowLevel;
	    
	    // Set while castle rows are built, in list order. The castle16 check below only sees it if
	    // castle01 was built earlier.
	    if (key.equals("castle01")) castle01Level = nowLevel;
	    
	    if (key.equals("castle16"))
	    {
	    	// While castle16 is locked, the values and price stay empty and 0. Once it is
	    	// unlocked, the displayed values are ten times the level and the price comes from
	    	// calculateUpgradeCost.
	    	if (castle01Level < 1000)
	    	{
	        	current = "";
	        	next = "";
	        	buy = 0;
	    	}
	    	else
	    	{
		    			    	
		    	if (nowLevel==0)
		    	{	    		
					buy = UiHelper.calculateUpgradeCost(nowLevel);
					current = "0";
					next = "10";
		    	} 
				else 
				{
					current = Integer.toString(nowLevel * 10);
					next = Integer.toString(nextButtonLevel * 10);
					buy = UiHelper.calculateUpgradeCost(nowLevel);
				}
	    	}
	    }
	    else
	    {
	        // Requires levelTbl entries for both nowLevel and nextButtonLevel. The first gives the
	        // price of the next step, and both give the displayed data.
	        DataNode cs = node.get("levelTbl").get(Integer.toString(nowLevel));
	        DataNode cs1 = node.get("levelTbl").get(Integer.toString(nextButtonLevel));
	        buy = cs.getInt("buy");
	        
	        if (dataType=='I')
	        {
	        	current = cs.getString("data");
	        	next = cs1.getString("data");
	        }
	        else if (dataType=='F')
	        {
		        current = String.format(Locale.KOREA, "%.1f", cs.getFloat("data"));  
		        next = String.format(Locale.KOREA, "%.1f", cs1.getFloat("data")); 
	        }
	    }
		
        Table tbl = new Table();
        tbl.setName("tbl_"+key);
        tbl.setBackground(rowBackground);
        tbl.left();
        tbl.add(new Image(UiHelper.getAtlas("gui").findRegion("figure_of_putting_on"))).width(100).height(100).padLeft(20);
        
        // castle12 to castle15 are treated as offline rows. They get an "Offline" tag, their own
        // icon offsets, and the smaller tip style for the name in languages other than ko.
        boolean isOffline = false;
        if (key.equals("castle12")) isOffline=true;
        if (key.equals("castle13")) isOffline=true;
        if (key.equals("castle14")) isOffline=true;
        if (key.equals("castle15")) isOffline=true;
        
        // Icons are placed by absolute coordinates inside the row. The offsets depend on the image
        // name, on whether the row is offline, and on whether the key is a magic key.
        String imgFile = node.getString("img");
		Actor iconActor;
		if (imgFile.equals("castle"))
		{
			iconActor = new Image(UiHelper.getAtlas("icon").findRegion("castle"));
			iconActor.setPosition(25, 23);
		}
		else
		{
			iconActor = new Image(UiHelper.getAtlas("icon").findRegion(imgFile));
			if (isOffline)
			{
				if (key.equals("castle15")) iconActor.setPosition(45, 35);
				else if (key.equals("castle12")) iconActor.setPosition(55, 45);
				else iconActor.setPosition(55, 42);
			}
			else
			{
				if (key.startsWith("magic")) iconActor.setPosition(32.5f, 26);
				else iconActor.setPosition(40, 35);
			}
		}
		tbl.addActor(iconActor);
		
	    // Only castle01 to castle06 and castle16 draw a secondary icon from their subImg field, at
	    // slightly different heights.
	    if (key.equals("castle01") || key.equals("castle04") || key.equals("castle16"))
	    {
	    	Actor subIcon = new Image(UiHelper.getAtlas("icon").findRegion(node.getString("subImg")));
			subIcon.setPosition(82, 75);
	    	tbl.addActor(subIcon);
	    }		
	    else if (key.equals("castle02") || key.equals("castle05"))
	    {
	    	Actor subIcon = new Image(UiHelper.getAtlas("icon").findRegion(node.getString("subImg")));
			subIcon.setPosition(82, 72);
	    	tbl.addActor(subIcon);
	    }				    	
	    else if (key.equals("castle03") || key.equals("castle06"))
	    {
	    	Actor subIcon = new Image(UiHelper.getAtlas("icon").findRegion(node.getString("subImg")));
			subIcon.setPosition(82, 75);
	    	tbl.addActor(subIcon);
	    }		
	    
	    if (isOffline)
	    {
	    	Label t2 = new Label("Offline", UiHelper.getValueLabelStyle());
	    	t2.setAlignment(Align.center);
	    	t2.setColor(Color.LIGHT_GRAY);
	    	t2.setBounds(20, 80, 100, 20);
	    	tbl.addActor(t2);
	    }
	    
	    Label level = new Label("Lv "+nowLevel, UiHelper.getValueLabelStyle());
	    level.setWidth(100);
	    level.setAlignment(Align.center);
	    level.setPosition(15, 20);
	    tbl.addActor(level);
	    if (nowLevel==0)
	    {
	    	level.setText("");
	    }
        
		Actor nameBoard = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
		nameBoard.setBounds(130, 75, 240, 34);
        tbl.addActor(nameBoard);
        
        // Korean always uses the caption style. Other languages switch offline rows to the tip
        // style.
        Label.LabelStyle style;
        if (SaveData.getInstance().getLanguage().equals("ko"))
        {
        	style = UiHelper.getCaptionLabelStyle();
        }
        else
        {
	        if (isOffline)
	        {
	        	style = UiHelper.getTipLabelStyle();
	        }
	        else
	        {
	        	style = UiHelper.getCaptionLabelStyle();
	        }
        }

        // magic01 and magic02 share a localized name, so a " 1" or " 2" suffix tells them apart.
        String nameSuffix = "";
        if (key.equals("magic01")) nameSuffix = " 1";
        else if (key.equals("magic02")) nameSuffix = " 2";
        Label name = new Label((UiHelper.getBundle().get(node.getString("name")))+nameSuffix, style);
        name.setBounds(130, 75, 240, 34);
        name.setAlignment(Align.center);
        tbl.addActor(name);
        
	    // The current and next value labels are named by key so that applyLevelUp can find
	    // castle16's labels later through findActor.
	    Label currentDesLabel = new Label(current+unit, UiHelper.getValueLabelStyle());
	    currentDesLabel.setName("currentDes_"+key);
	    currentDesLabel.setColor(Color.GOLDENROD); 
	    currentDesLabel.setWidth(90);
	    currentDesLabel.setAlignment(Align.center);
	    currentDesLabel.setPosition(140, 30);        
	    
		Actor arrow = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
	    arrow.setName("addArrow_"+key);
		arrow.setBounds(240, 30, 20, 20);
	    
	    Label afterDesLabel = new Label(next+unit, UiHelper.getValueLabelStyle());
	    afterDesLabel.setName("afterDes_"+key);
		afterDesLabel.setColor(Color.GOLD);
	    afterDesLabel.setWidth(90);
	    afterDesLabel.setPosition(260, 30);
	    afterDesLabel.setAlignment(Align.center);
	    
	    tbl.addActor(currentDesLabel);
	    tbl.addActor(arrow);
	    tbl.addActor(afterDesLabel);	    
	    
	    // castle08 and castle09 get an extra description line, and their value labels move down
	    // from y 30 to y 22 to make room.
	    if (key.equals("castle08") || key.equals("castle09"))
	    {
	        Label des = new Label(UiHelper.localize("label.castle08.des"), UiHelper.getTipLabelStyle());				
	        des.setBounds(130, 50, 230, 20);
	    	des.setAlignment(Align.center);
	    	des.setColor(Color.LIGHT_GRAY);
			tbl.addActor(des);

			currentDesLabel.setPosition(140, 22);        
		    afterDesLabel.setPosition(260, 22);
	    }
	    
		ImageButton button = new ImageButton(buttonStyle);
		button.setName("btn_" + key);
		// Registers the level before any listener can run, because onRefresh unboxes this entry
		// for castle and magic keys.
		levels.put(key, nowLevel);
		button.setBounds(385, 10, 160, 110);
		buttons.add(button);
		tbl.addActor(button);		
				
		final Label levelupLabel = new Label(UiHelper.getBundle().get("other.levelup"), UiHelper.getBoldLabelStyle()); // Level up   
		levelupLabel.setPosition(0, 65);
		levelupLabel.setWidth(160);
		levelupLabel.setAlignment(Align.center);
		button.addActor(levelupLabel);

		// The price label is named by key so that applyLevelUp can rewrite castle16's price after
		// castle01 reaches max.
		final Label buyLabel1 = new Label("", UiHelper.getSubLabelStyle()); 
		buyLabel1.setName("levelupBuyTxt1_"+key);
		buyLabel1.setBounds(30, 23, 130, 30);
		buyLabel1.setAlignment(Align.center);			
		button.addActor(buyLabel1);
		
		// Rows already at max show the crown and "MAX" with no currency icon. No bulk button is
		// created and castle16 is not locked.
		if (nowLevel >= maxLevel)
        {
        	buyLabel1.setText("MAX");
        	levelupLabel.setText("");
			Actor crown = new Image(UiHelper.getAtlas("icon").findRegion("crown"));
			crown.setPosition(7, 27);
			button.addActor(crown);
        }
        else 
        {
        	String buyText = "";
        	if (buyType=='G')
	    	{
	    		// A locked castle16 shows a lock icon and no price text, and the lock is finished
	    		// in the else branch below.
	    		if (key.equals("castle16") && (castle01Level < 1000))
	    		{
	    			Actor currencyIcon = new Image(UiHelper.getAtlas("icon").findRegion("Color_ICON_Lock-Bronze"));
		    	    currencyIcon.setName("goldImg_"+key);
		    	    currencyIcon.setPosition(65, 22);
		    		button.addActor(currencyIcon);
	    		}
	    		else
	    		{
	    		
		    		Actor currencyIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
			    	currencyIcon.setName("goldImg_"+key);
		    	    currencyIcon.setPosition(7, 23);
		    	    // This replaces the name set two lines above, so the gold icon ends up called
		    	    // "goldImg".
		    	    currencyIcon.setName("goldImg");
		    		button.addActor(currencyIcon);
			    	buyText = String.format(Locale.KOREA, "%,d",buy);		    		
			    	
			        // Long prices shrink the label: 1,000,000,000 or more scales to 0.85, and
			        // 100,000,000 or more scales to 0.95.
			        if (buy >= 1000000000)
	    			    buyLabel1.setFontScale(0.85f);
	    			else if (buy >= 100000000)
	    			    buyLabel1.setFontScale(0.95f);
	    		}
	    	}
	    	else
	    	{
	    		Actor currencyIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
	    	    currencyIcon.setName("jewelImg");
	    	    currencyIcon.setPosition(7, 23);
	    	    button.addActor(currencyIcon);
		    	buyText = String.format(Locale.KOREA, "%,d",buy);
	    	}	   
			
		    buyLabel1.setText(buyText);				
        
			// The x5 button is created only for castle01 below max, and it starts hidden.
			// applyLevelUp shows it after a single buy when nextBuy is affordable.
			if (key.equals("castle01"))
			{
				bulkButton = new ImageButton(buttonStyle);				
				bulkButton.setBounds(315, 20, 60, 45);
				bulkButton.setVisible(false);
				Label bulkLabel = new Label("x5", UiHelper.getSubLabelStyle());
				bulkLabel.setBounds(0, 0, 60, 50);
				bulkLabel.setAlignment(Align.center);				
				bulkButton.addActor(bulkLabel);				
					
				bulkButton.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						ImageButton abut = (ImageButton)actor;
					
						// Passes the row's own buy button to applyLevelUp, found by name, so
						// max-level handling changes that button and not the x5 button.
						ImageButton bbut = (ImageButton) castlePane.findActor("btn_"+key);
						if (bbut!=null)
						{
							idleTimer=0;
							
							applyLevelUp(bbut, node, key, 5, maxLevel, buyType, dataType, unit, level, currentDesLabel, afterDesLabel, buyLabel1, levelupLabel);
						}
					}
				});
				tbl.addActor(bulkButton);					
			}
			else
			{
				// Locking castle16 hides the arrow, shows the description under the name and
				// disables the button. onRefresh keeps it disabled while castle01Level is below
				// 1000.
				if (key.equals("castle16") && castle01Level < 1000)
				{
					Label desText16 = new Label(UiHelper.localize("label.castle16.des"), UiHelper.getTipLabelStyle());				
					desText16.setName("des_castle16");
					desText16.setBounds(130, 30, 240, 25);
					desText16.setAlignment(Align.center);
					desText16.setColor(Color.LIGHT_GRAY);
					tbl.addActor(desText16);

					arrow.setVisible(false);
			    	button.setDisabled(true);
				}			
				
			}	    
        }

	    // Each press buys exactly one level. The labels are captured from this build, so
	    // applyLevelUp updates this row in place.
	    button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ImageButton abut = (ImageButton)actor;
				
				applyLevelUp(abut, node, key, 1, maxLevel, buyType, dataType, unit, level, currentDesLabel, afterDesLabel, buyLabel1, levelupLabel);
			}
		});
		
		return tbl;
	}

    /**
     * Builds one relic row paid in stones. Unlike castle rows, its listener does the purchase
     * inline, re-reading the level, paying, saving, updating the labels and calling onRefresh, and
     * it does not go through applyLevelUp.
     */
    public Table buildInfiniteRow(final DataNode node) throws QueryException, BadPaddingException, IllegalBlockSizeException 
    {    			
	    final String key = node.name;
        final int maxLevel = node.getInt("maxlevel");
	    final char dataType = node.getChar("dataType"); // 'I' 'F'
	    // Here unit is a single char that is appended to the value text, for example "12" plus '%'
	    // gives "12%".
	    final char unit     = node.getChar("unit");
	    
	    int nowLevel = 0;
	    QueryResult result = SaveData.getInstance().queryHero("castle", "level", "id='"+ codec.encrypt(key)+ "'");
	    if (result.next()) 
	    {
	    	nowLevel = Integer.parseInt(codec.decrypt(result.getString("level")));
	    }
	    int nextButtonLevel = nowLevel+1;
	    if (nextButtonLevel > maxLevel) nextButtonLevel = nowLevel;
	    
        String current = "";
	    String next = "";

        // Requires levelTbl entries for nowLevel and nextButtonLevel. At max level both are the
        // same entry.
        DataNode cs = node.get("levelTbl").get(Integer.toString(nowLevel));
        DataNode cs1 = node.get("levelTbl").get(Integer.toString(nextButtonLevel));
        int buy = cs.getInt("buy");
        
        if (dataType=='I')
        {
        	current = cs.getString("data");
        	next = cs1.getString("data");
        }
        else if (dataType=='F')
        {
	        current = String.format(Locale.KOREA, "%.1f", cs.getFloat("data"));  
	        next = String.format(Locale.KOREA, "%.1f", cs1.getFloat("data")); 
        }
		
        Table tbl = new Table();
        tbl.setName("tbl_"+key);
        tbl.setBackground(rowBackground);
        tbl.left();
		tbl.add(new Image(UiHelper.getAtlas("gui").findRegion("ICON_colored_bg"))).width(100).height(100).padLeft(20);
        
	    Actor iconActor = new Image(UiHelper.getAtlas("icon").findRegion(node.getString("img")));
	    iconActor.setBounds(30, 30, 80, 80);
		tbl.addActor(iconActor);
	    
	    Label level = new Label("Lv "+nowLevel, UiHelper.getValueLabelStyle());
	    level.setWidth(100);
	    level.setAlignment(Align.center);
	    level.setPosition(15, 25);
	    tbl.addActor(level);
	    if (nowLevel==0)
	    {
	    	level.setText("");
	    }

		Actor nameBoard = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
		nameBoard.setBounds(130, 85, 240, 34);
        tbl.addActor(nameBoard);
        
        Label name = new Label(UiHelper.localize(node.getString("name")), UiHelper.getCaptionLabelStyle());
        name.setBounds(130, 85, 240, 34);
        name.setAlignment(Align.center);
        tbl.addActor(name);
        
		final Label desLabel = new Label(UiHelper.localize(node.getString("des")), UiHelper.getTipLabelStyle());	
        desLabel.setBounds(130, 50, 240, 30);
        desLabel.setAlignment(Align.center);
		desLabel.setColor(Color.LIGHT_GRAY);
        tbl.addActor(desLabel);
        
	    Label currentDesLabel = new Label(current+unit, UiHelper.getValueLabelStyle());
	    currentDesLabel.setBounds(140, 22, 90, 20);
	    currentDesLabel.setColor(Color.GOLDENROD); 
	    currentDesLabel.setAlignment(Align.center);
	    
		Actor arrow = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
		arrow.setBounds(235, 22, 20, 20);
	    
	    final Label afterDesLabel = new Label(next+unit, UiHelper.getValueLabelStyle());
	    afterDesLabel.setBounds(260, 22, 90, 20);
		afterDesLabel.setColor(Color.GOLD);
	    afterDesLabel.setAlignment(Align.center);
	    
	    tbl.addActor(currentDesLabel);
	    tbl.addActor(arrow);
	    tbl.addActor(afterDesLabel);	    
	    
		ImageButton button = new ImageButton(buttonStyle);
		button.setName("btn_" + key);
		// Stored for consistency with the other rows, although onRefresh reads relic levels back
		// from storage.
		levels.put(key, nowLevel);
		button.setBounds(385, 15, 160, 110);
		buttons.add(button);
		tbl.addActor(button);		
				
		final Label levelupLabel = new Label(UiHelper.getBundle().get("other.levelup"), UiHelper.getBoldLabelStyle()); // Level up   
		levelupLabel.setPosition(0, 65);
		levelupLabel.setWidth(160);
		levelupLabel.setAlignment(Align.center);
		button.addActor(levelupLabel);		

		final Label buyLabel1 = new Label("", UiHelper.getSubLabelStyle()); 
		buyLabel1.setBounds(30, 23, 130, 30);
		buyLabel1.setAlignment(Align.center);			
		button.addActor(buyLabel1);
		
		// At max level only the crown is drawn. Below max, the stone icon is added as the
		// currency.
		if (nowLevel>=maxLevel)
        {
        	buyLabel1.setText("MAX");
        	levelupLabel.setText("");
			Actor crown = new Image(UiHelper.getAtlas("icon").findRegion("crown"));
			crown.setPosition(7, 27);
			button.addActor(crown);
        }
        else 
        {
			Actor stoneIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_infiniteStone"));
			stoneIcon.setPosition(7, 23);
		    stoneIcon.setName("goldImg");
			button.addActor(stoneIcon);
	    	
		    buyLabel1.setText(String.format(Locale.KOREA, "%,d",buy));				
        }
		        
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				final ImageButton abut = (ImageButton)actor;
							    		        		
			    // Shadows the build-time level, because the level shown may be out of date after
			    // earlier purchases. The value is fetched fresh on each press.
			    int nowLevel = 0;
			    
				try
				{			
				    long yourStone = Long.parseLong(SaveData.getInstance().getInfiniteStoneText(false)); 
			    	
				    QueryResult result = SaveData.getInstance().queryHero("castle", "level", "id='"+ codec.encrypt(key)+ "'");
				    if (result.next()) 
				    {
				    	nowLevel = Integer.parseInt(codec.decrypt(result.getString("level")));
				    	// A row already at max shows the error01 banner and stops before any stone
				    	// is spent.
				    	int buyLevel = nowLevel + 1;
				    	if (buyLevel > maxLevel) 
				    	{
							MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
							messageBanner.showQuick(UiHelper.getBundle().get("error.error01"));
							getStage().addActor(messageBanner);
							UiHelper.sceneActors.add(messageBanner);
							return;				    		
				    	}
				    	
				    	// price at the current level
		        	    DataNode cs3 =  node.get("levelTbl").get(Integer.toString(nowLevel));
				    	// The price of the next step comes from the entry for the current level. A
				    	// shortfall shows the error.gold banner even though the currency here is
				    	// stones.
				    	final int price = cs3.getInt("buy");
				    	
			            if (price > yourStone) 
			            {
							MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
							messageBanner.showQuick(UiHelper.getBundle().get("error.gold"));
							getStage().addActor(messageBanner);
							UiHelper.sceneActors.add(messageBanner);
			            	return;
			            }
			    		// The price is passed to addInfiniteStone with the false flag, then the
			    		// HUD is refreshed through refreshRank.
			    		SaveData.getInstance().addInfiniteStone(false, price);
			            HudLabels.getInstance().refreshRank();
			            
			            nowLevel = buyLevel;
				    	SaveData.getInstance().execSql("update castle set level='" + codec.encrypt(Integer.toString(buyLevel)) + "' where id='" + codec.encrypt(key) + "' ");
				    	
				    }
				    else
				    {
			        	// No stored row means level 0. The level-0 price is used and a new
			        	// encrypted row at level 1 is inserted.
			        	DataNode cs1 = node.get("levelTbl").get("0");
				    	final int price = cs1.getInt("buy");
				    	
			            if (price > yourStone) 
			            {
							MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
							messageBanner.showQuick(UiHelper.getBundle().get("error.gold"));
							getStage().addActor(messageBanner);
							UiHelper.sceneActors.add(messageBanner);
			            	return;
			            }
			    		SaveData.getInstance().addInfiniteStone(false, price);
			            HudLabels.getInstance().refreshRank();
			            
			            nowLevel = 1;
				    	String id = codec.encrypt(key);
				    	String levelstr = codec.encrypt("1");
					    SaveData.getInstance().execSql("insert into castle (id,level) values('"+id+"','"+levelstr+"'); "); 
				    }
				    
				    SoundManager.getInstance().playSoundIfIdle("click1");
				    
					LevelUpEffect effect = Pools.obtain(LevelUpEffect.class);
					effect.start(40, 12, '1');
					
					// The effect is attached to this row's table inside the relic pane, which is
					// found by its "tbl_" name.
					Table ctbl = (Table) infinitePane.findActor("tbl_"+key);
					ctbl.addActor(effect);
					if (UiHelper.sceneActors!=null)					
						UiHelper.sceneActors.add(effect);
					
			        levels.put(key, nowLevel);
			        level.setText("Lv "+nowLevel);
			        // Same cap as on build: at max level the next value repeats the current one.
			        int nextButtonLevel = nowLevel+1;
			        if (nextButtonLevel > maxLevel) nextButtonLevel = nowLevel;
			        
			        DataNode cs = node.get("levelTbl").get(Integer.toString(nowLevel));
			        DataNode cs1 = node.get("levelTbl").get(Integer.toString(nextButtonLevel));
			        int buy = cs.getInt("buy");
			        
			        String current = "";
				    String next = "";	
			        if (dataType=='I')
			        {
			        	current = cs.getString("data");
			        	next = cs1.getString("data");
			        }
			        else if (dataType=='F')
			        {
				        current = String.format(Locale.KOREA, "%.1f", cs.getFloat("data"));  
				        next = String.format(Locale.KOREA, "%.1f", cs1.getFloat("data")); 
			        }
			        		        
			        currentDesLabel.setText(current+unit);
			        afterDesLabel.setText(next+unit);
			        buyLabel1.setText(String.format(Locale.KOREA, "%,d",buy));
			        
			        if (nowLevel>=maxLevel) 
			        {
			        	buyLabel1.setText("MAX");
			        	levelupLabel.setText("");
			        	
			        	// At max level, the Image children of the button (the stone icon) are
			        	// hidden and a crown is added in their place.
			        	ObjectList<Actor> kids = abut.getChildren();
			        	for (int i=0; i<kids.size; i++)
			        	{
			        		Actor kid = kids.get(i);
			        		if (!(kid instanceof Image)) continue;
			        		kid.setVisible(false);
			        	}
			        	
						Actor crown = new Image(UiHelper.getAtlas("icon").findRegion("crown"));
						crown.setPosition(7, 27);
						abut.addActor(crown);
			        }
			        
			        // Purchases of infinite16 to infinite19 remove "heroDialog" from the registry,
			        // so a later lookup under that name does not return the current instance.
			        if (key.equals("infinite16")||key.equals("infinite17")||key.equals("infinite18")||key.equals("infinite19"))
					{
						if (dialogs != null && dialogs.get("heroDialog")!=null) {
  		                    dialogs.remove("heroDialog");
						}
					}
			        				
		            // Every other button is re-evaluated, since the stone balance just changed.
		            onRefresh(); // update button state		            
			    }	
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		return tbl;
	}	
    
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Counts only while the x5 button is visible, and hides it once 7 seconds have built up.
		// Showing or pressing the button resets the count elsewhere.
		if (bulkButton!=null && bulkButton.isVisible())
		{
			idleTimer += delta;
			if (idleTimer>=7)
			{
				if (bulkButton!=null)
		            bulkButton.setVisible(false);
			}
		}
	}
	
	/**
	 * Plays the UI click, then shows the dialog in the usual way and returns whatever super.show
	 * returns.
	 */
	@Override
	public Dialog show (Stage stage, Action action) {
		SoundManager.getInstance().playUiClick();		
		return super.show(stage, action);
	}
	
		
}
