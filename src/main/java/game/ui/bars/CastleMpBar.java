/*
 * Shows castle mana as a progress bar that regenerates and glows on gains. The constructor reads
 * three saved castle upgrade levels and maps them through the castle table to the maximum MP, the
 * MP added per tick and the tick interval. Callers spend and restore MP through loseAmount,
 * gainAmount, gainPercent and fillInstantly. Each draw call renders the bar, applies regeneration
 * from frame time and advances the glow.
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

public class CastleMpBar extends ProgressBar {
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

    public CastleMpBar(float min, float max, float stepSize, boolean vertical, ProgressBarStyle style) {
        super(min, max, stepSize, vertical, style);
        // The sky-coloured overlay sits over the same area as the label. flashColor is the image's
        // own colour object, so setting its alpha fades the image, and the overlay starts hidden.
        flashImage = new Image(UiHelper.createSolidDrawable(306, 25, Color.SKY));
        flashColor = flashImage.getColor();
        flashColor.a = 0f;
        flashImage.setPosition(5f, AssetLoader.designHeight - 60f);

        // Value changes animate over 0.2 from the start, and fillInstantly restores this same
        // duration.
        setAnimateDuration(0.2f);

        frameTexture = new n_2(AssetLoader.assets.R(AssetLoader.progressBarPath, Texture.class));
        barTexture = new n_2(UiHelper.getAtlas("icon").I("bar_mp"));
        barTextureLow = new n_2(UiHelper.getAtlas("icon").I("bar_mp2"));
        valueLabel = new Label(Integer.toString((int)max), UiHelper.getSubLabelStyle());
        valueLabel.setAlignment(Align.center);
        valueLabel.setBounds(5,AssetLoader.designHeight - 60,306,22);

        // get data
        DataNode castles = SaveData.getInstance().getCastleTable();
        // Levels stay "0" when the query fails or lacks a row, so the lookups below then read
        // level 0 entries.
        String lvCastle04 = "0";
        String lvCastle05 = "0";
        String lvCastle06 = "0";
        try {
            StringBuffer inStr = new StringBuffer();
            // The IN list is built from encrypted ids, so a match relies on encrypt producing the
            // stored text. Each returned row is decrypted before it is compared.
            inStr.append("('").append(CryptoHelper.getInstance().encrypt("castle04")).append("',");
            inStr.append("'").append(CryptoHelper.getInstance().encrypt("castle05")).append("',");
            inStr.append("'").append(CryptoHelper.getInstance().encrypt("castle06")).append("')");
            QueryResult result = SaveData.getInstance().queryHero("castle","id,level","id in " + inStr.toString());
            while(result.next()) {
                String id = CryptoHelper.getInstance().decrypt(result.getString("id"));
                String level = CryptoHelper.getInstance().decrypt(result.getString("level"));
                if(id.equals("castle04")) {
                    lvCastle04 = level;
                } else if(id.equals("castle05")) {
                    lvCastle05 = level;
                } else if(id.equals("castle06")) {
                    lvCastle06 = level;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // input value
        int baseMp = castles.get("castle04").get("levelTbl").get(lvCastle04).getInt("data");
        tickAmount = castles.get("castle05").get("levelTbl").get(lvCastle05).getInt("data");
        tickInterval = castles.get("castle06").get("levelTbl").get(lvCastle06).getFloat("data");
        // Quest bonus RA06 is added to the table maximum before setRange fixes the range at 0 to
        // baseMp.
        baseMp += QuestState.getInstance().getLevelBonus("RA06");
        setRange(0f,baseMp);
    }
    public void loseAmount(int amount) {
        // Truncates the current value before subtracting and floors the result at 0: 12.7 minus 20
        // gives 0.
        int value = (int)getValue() - amount;
        if(value < 0) value = 0;
        setValue(value);
    }
    public void gainAmount(int amount) {
        // Adds a flat amount capped at the maximum, then restarts the glow from zero even if a
        // flash is already running.
        int value = (int)getValue() + amount;
        if(value > getMaxValue()) value = (int)getMaxValue();
        setValue(value);
        flashTime = 0f;
        flashColor.a = 0f;
        flashing = true;
        fadingIn = true;
    }
    public void gainPercent(int percent) {
        // Integer arithmetic: a max of 200 at 25 percent adds 50, capped at the maximum. A
        // negative percent lowers the value without a floor.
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
        setAnimateDuration(0f);
        setValue(getMaxValue());
        setAnimateDuration(0.2f);
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(frameTexture,getX() - 2, getY() - 2, getWidth() + 4, getHeight() + 4);
        super.draw(batch, parentAlpha);
        // Below 10 percent of the range the low-mana overlay replaces the normal one. Both
        // overlays are drawn 5 units right of the bar.
        if(getPercent() < 0.1f) {
            batch.draw(barTextureLow,getX() + 5,getY());
        } else {
            batch.draw(barTexture,getX() + 5,getY());
        }
        valueLabel.draw(batch,parentAlpha);

        // Regeneration
        if(getValue() < getMaxValue() && !UiHelper.isPause) {
            elapsed = elapsed + Time.DeltaTimer.delta();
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
                // Alpha tracks flashTime, peaking at 0.4 after 0.4 of accumulated delta, then
                // falling back to 0.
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
            // The flash draw leaves the batch tinted, so the bar's colour is set back.
            batch.setColor(this.getColor());
        }
    }

    @Override
    public boolean setValue(float value) {
        super.setValue(value);
        // The label shows the target value as an integer immediately, even while the bar animates.
        valueLabel.setText(Integer.toString((int)value));
        return false;
    }
}
