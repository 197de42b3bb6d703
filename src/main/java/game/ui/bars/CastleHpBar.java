/*
 * Shows castle hit points as a progress bar that regenerates and can glow. The constructor turns
 * saved castle upgrade levels into the maximum HP, the amount gained per tick and the tick
 * interval, all looked up in the castle table. Game code changes the value through loseAmount,
 * gainPercent and fillInstantly. draw, called each frame, renders the bar, applies regeneration
 * and steps the glow that gainPercent starts.
 */
package game.ui.bars;

import util2.DataNode;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;

import game.audio.QuestState;
import game.audio.SaveData;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;

import core2.Time;

import game.data.QueryResult;

import gfx.Texture;

public class CastleHpBar extends ProgressBar {
    n_2 frameTexture;
    n_2 barTexture;
    n_2 barTextureLow;
    Label valueLabel;
    private float elapsed = 0;
    private float tickInterval = 0;
    private int tickAmount = 0;
    private Image flashImage = null;
    private Color flashColor = null;
    private boolean flashing = false;
    private boolean fadingIn = true;
    private float flashTime = 0;
    public CastleHpBar(float min, float max, float stepSize, boolean vertical, ProgressBarStyle style) {
        super(min, max, stepSize, vertical, style);
        frameTexture = new n_2(AssetLoader.assets.R(AssetLoader.progressBarPath, Texture.class));
        barTexture = new n_2(UiHelper.getAtlas("icon").I("bar_hp"));
        barTextureLow = new n_2(UiHelper.getAtlas("icon").I("bar_hp2"));

        valueLabel = new Label(Integer.toString((int)max), UiHelper.getSubLabelStyle());
        valueLabel.setAlignment(Align.center);
        valueLabel.setBounds(5,AssetLoader.designHeight - 30,306,22);

        // get data
        DataNode castles = SaveData.getInstance().getCastleTable();
        // Level keys default to "0". If the query throws or returns no row for an id, the table
        // lookups below use level 0.
        String lvCastle01 = "0";
        String lvCastle02 = "0";
        String lvCastle03 = "0";
        int castle16Lv = 0;
        try {
            StringBuffer inStr = new StringBuffer();
            // Ids are stored encrypted, so the IN list holds encrypted ids. A match needs encrypt
            // to give the same text for an id every time.
            inStr.append("('").append(CryptoHelper.getInstance().encrypt("castle01")).append("',");
            inStr.append("'").append(CryptoHelper.getInstance().encrypt("castle16")).append("',");
            inStr.append("'").append(CryptoHelper.getInstance().encrypt("castle02")).append("',");
            inStr.append("'").append(CryptoHelper.getInstance().encrypt("castle03")).append("')");
            QueryResult result = SaveData.getInstance().queryHero("castle","id,level","id in " + inStr.toString());
            while(result.next()) {
                String id = CryptoHelper.getInstance().decrypt(result.getString("id"));
                String level = CryptoHelper.getInstance().decrypt(result.getString("level"));
                if(id.equals("castle01")) {
                    lvCastle01 = level;
                } else if(id.equals("castle02")) {
                    lvCastle02 = level;
                } else if(id.equals("castle03")) {
                    lvCastle03 = level;
                } else if(id.equals("castle16")) {
                    // A non-numeric level throws into the catch, which ends the loop, so later
                    // rows keep their defaults.
                    castle16Lv = Integer.parseInt(level);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // input value
        int baseHp = castles.get("castle01").get("levelTbl").get(lvCastle01).getInt("data"); // HP(N)
        tickAmount = castles.get("castle02").get("levelTbl").get(lvCastle02).getInt("data"); // REG(N)
        tickInterval = castles.get("castle03").get("levelTbl").get(lvCastle03).getFloat("data"); // REG(S)
        baseHp += QuestState.getInstance().getLevelBonus("RA05");
        float masterHp = baseHp;
        // Each castle16 level adds 10 HP: a baseHp of 500 at level 3 gives a maximum of 530.
        if(castle16Lv > 0) {
            masterHp = baseHp + (castle16Lv * 10);
        }
        setRange(0f,masterHp);

        // anim
        flashing = false;
        fadingIn = true;
        flashTime = 0f;
        // The red overlay covers the same area as the label. flashColor is the image's own colour,
        // so changing its alpha fades the image, and it starts invisible.
        flashImage = new Image(UiHelper.createSolidDrawable(306, 25, Color.RED));
        flashColor = flashImage.getColor();
        flashColor.a = 0f;
        flashImage.setPosition(5f, AssetLoader.designHeight - 30f);

    }
    public void loseAmount(int amount) {
        int value = (int)getValue() - amount;
        if(value < 0) value = 0;
        setValue(value);
    }
    public void gainPercent(int percent) {
        // The percent of the maximum uses integer arithmetic: a max of 530 at 15 percent gives
        // 7950 / 100 = 79. The total is capped at the maximum, and a negative percent lowers the
        // value with no floor.
        int value = (int)getMaxValue() * percent / 100;
        value = (int)getValue() + value;
        if(value > getMaxValue()) value = (int)getMaxValue();
        setValue(value);
        flashTime = 0f;
        flashColor.a = 0f;
        flashing = true;
        fadingIn = true;
    }
    public void fillInstantly() {
        // A zero duration makes the bar jump to full; later changes animate over 0.2 again.
        setAnimateDuration(0f);
        setValue(getMaxValue());
        setAnimateDuration(0.2f);
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(frameTexture,getX() - 2, getY() - 2, getWidth() + 4, getHeight() + 4);
        super.draw(batch, parentAlpha);
        if(getPercent() < 0.1f) {
            batch.draw(barTextureLow,getX() + 1,getY() + 1);
        } else {
            batch.draw(barTexture,getX() + 1,getY() + 1);
        }
        valueLabel.draw(batch,parentAlpha);
        // Regeneration
        if(getValue() < getMaxValue() && !UiHelper.isPause) {
            elapsed = elapsed + Time.DeltaTimer.delta();
            // With an interval of 2 and a tick of 5, the value rises from 100 to 105 once elapsed
            // reaches 2. Leftover time is dropped when elapsed resets.
            if(elapsed >= tickInterval) {
                elapsed = 0;
                int newAmount = (int)getValue() + tickAmount;
                if(newAmount > getMaxValue()) newAmount = (int)getMaxValue();
                setValue(newAmount);
            }
        }

        // Glow
        if(flashing) {
            if(fadingIn) {
                flashTime += Time.DeltaTimer.delta();
                if(flashTime >= 0.4f) {
                    fadingIn = false;
                    flashTime = 0.4f;
                }
            } else {
                flashTime -= Time.DeltaTimer.delta();
                if(flashTime <= 0) {
                    flashing = false;
                    flashTime = 0;
                }
            }
            batch.h();
            batch.C();
            flashColor.a = flashTime;
            flashImage.draw(batch,parentAlpha);
            batch.h();
            batch.C();
            // Image.draw leaves the batch tinted, so the bar's colour is restored for later draws.
            batch.setColor(this.getColor());
        }
    }

    @Override
    public boolean setValue(float value) {
        // The label shows the new target as an integer at once, and false is returned whatever
        // super reports.
        super.setValue(value);
        valueLabel.setText(Integer.toString((int)value));
        return false;
    }
}
