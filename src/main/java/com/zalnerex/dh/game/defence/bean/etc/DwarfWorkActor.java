/*
 * Runs an animated miner that mines at a free work spot, walks to a stone storage point, deposits
 * one stone through the shared StoneActor, and walks back to a free spot. All behaviour runs
 * inside draw: each frame advances the animation clock and switches on a one-character state, so a
 * state change takes effect from the next frame. Work spots are shared with other miners through
 * the stoneBgPos map, where an empty string marks a free spot and a name marks a claimed one. The
 * seven-argument init must run before draw in any state other than 'P', because it builds the walk
 * and mining animations, the stone images and the StoneActor reference that draw reads.
 */
package com.zalnerex.dh.game.defence.bean.etc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.bean.BeanActor;
import com.zalnerex.dh.game.defence.effect.other.StoneActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.LinkedHashMap;

public class DwarfWorkActor extends BeanActor {

    /**
     * Stays 0 until it is set by setWorkTime(long, float) or computed on a deposit; while it is 0,
     * mining time in state 'A' does not build up.
     */
    public long serverTime = 0;

    float width = 110;
    float height = 110;

    /**
     * States used by draw: 'A' swings at a spot, 'P' only loops the idle frames, 'I' waits or
     * deposits, and 'W' walks toward touch.
     */
    private char stateActor = 'I';
    /**
     * True while heading to or standing at the storage point; draw then mirrors the sprite by
     * drawing at x + width with a negative width.
     */
    public boolean isWay = false;

    private float animationTime = 0;
    private float speed = 1.8f;
    private boolean isStone = false;

    /**
     * Seconds of workTime needed before a trip to storage; init and setDwarfWorkTime override the
     * default.
     */
    private float dwarfWorkTime = 90f;
    private float workTime = 0;
    private float idleTime = 0;
    /**
     * 마지막 작업시간
     */
    private long lastTime = 0;

    /**
     * Scratch vectors reused by the walking step; touch holds the walk destination.
     */
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();
    private Vector2 touch = new Vector2();

    /**
     * 타켓 값
     */
    private float targetPosX = 0;
    private float targetPosY = 0;

    private Animation<TextureRegion> idleAnim;
    private Animation<TextureRegion> walkAnim;
    private Animation<TextureRegion> attackAnim;

    /**
     * stoneImg fades out above the storage point after a deposit, and the three stoneRock images
     * are flung as debris on each completed swing.
     */
    private Image stoneImg;
    private Image[] stoneRock;

    float stoneStorageX = 0;
    float stoneStorageY = 0;

    float stoneBg1X = Assets.WIDTH / 2 + 160;
    float stoneBg1Y = Assets.HEIGHT / 2 + 80;
    float stoneBg2X = Assets.WIDTH / 2 + 150;
    float stoneBg2Y = Assets.HEIGHT / 2 - 70;

    StoneActor stoneActor;

    /**
     * Shared work-spot table: the key is a spot position and the value is "" when free or the
     * owning miner's name; map order decides which free spot is claimed first.
     */
    LinkedHashMap<Vector2, String> stoneBgPos;
    private String dwarfId = "";

    /**
     * Builds only the idle animation and sets 110x110 bounds and hit rectangle at the origin; the
     * other animations wait for init().
     */
    public DwarfWorkActor() {
        Texture idleTexture;
        TextureRegion[] idleTextureRegion;
        TextureRegion[][] idleTextureRegions;

        idleTexture = Assets.manager.get("image/hero/dwarf/Dwarf_Idle_Pickaxe_Spritesheet.png", Texture.class);
        idleTextureRegion = new TextureRegion[12];
        // split returns regions as [row][column], so the loop flattens a 4x3 sheet row by row and
        // frame index kk equals row * 4 + column.
        idleTextureRegions = TextureRegion.split(idleTexture, idleTexture.getWidth() / 4, idleTexture.getHeight() / 3);
        for (int i = 0, kk = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                idleTextureRegion[kk++] = idleTextureRegions[i][j];
        idleAnim = new Animation<TextureRegion>(0.07F, idleTextureRegion);

        setBounds(0f, 0f, width, height);
        rectActor = new Rectangle(0, 0, width, height);
    }

    /**
     * Puts the miner in state 'P', whose draw branch touches neither stoneActor nor the work-spot
     * map, so this path works without the seven-argument init.
     */
    public void mainInit(float x, float y) {
        setPosition(x, y);
        stateActor = 'P'; //작업 중
    }

    /**
     * Loads the walk animation (4x3 sheet, 12 frames) and the mining animation (4x2 sheet, 8
     * frames), plus the stone icon and rock images.
     */
    public void init() {
        Texture runTexture;
        TextureRegion[] runTextureRegion;
        TextureRegion[][] runTextureRegions;

        runTexture = Assets.manager.get("image/hero/dwarf/Dwarf_Walk_Pickaxe_Spritesheet.png", Texture.class);
        runTextureRegion = new TextureRegion[12];
        runTextureRegions = TextureRegion.split(runTexture, runTexture.getWidth() / 4, runTexture.getHeight() / 3);
        for (int i = 0, kk = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                runTextureRegion[kk++] = runTextureRegions[i][j];
        walkAnim = new Animation<TextureRegion>(0.065F, runTextureRegion);

        // A random frame time per miner lets the swings of several miners drift out of step; 8
        // frames at 0.08 s make one swing last about 0.64 s.
        float killSpeed = MathUtils.random(0.075f, 0.085f);

        Texture attackTexture;
        TextureRegion[] attackTextureRegion;
        TextureRegion[][] attackTextureRegions;

        attackTexture = Assets.manager.get("image/hero/dwarf/Dwarf_Mining_Light_Spritesheet.png", Texture.class);
        attackTextureRegion = new TextureRegion[8];
        attackTextureRegions = TextureRegion.split(attackTexture, attackTexture.getWidth() / 4, attackTexture.getHeight() / 2);
        for (int i = 0, kk = 0; i < 2; i++)
            for (int j = 0; j < 4; j++)
                attackTextureRegion[kk++] = attackTextureRegions[i][j];
        attackAnim = new Animation<TextureRegion>(killSpeed, attackTextureRegion);
        stoneImg = new Image(GameUtils.getAtlas("icon").findRegion("stone"));

        stoneRock = new Image[3];
        // i and kk advance together, so stoneRock[0..2] hold atlas regions rock1 to rock3.
        for (int i = 0, kk = 0; i < stoneRock.length; i++) {
            stoneRock[kk] = new Image(GameUtils.getAtlas("weapon").findRegion("rock" + (i + 1)));
            kk++;
        }
    }

    /**
     * Turns the actor into a working miner: the encrypted name becomes the key for
     * StoneActor.addStone and the database row, and the storage point is offset from the given
     * background point, e.g. (500, 200) gives (490, 230).
     */
    public void init(float stoneBgX, float stoneBgY, String name, LinkedHashMap<Vector2, String> stoneBgPos, StoneActor stoneActor, String lastTime, float dwarfWorkTime) {
        setName(name);
        init();

        try {
            // If encryption throws, only the trace is printed and dwarfId keeps its initial value.
            this.dwarfId = EncryptUtils.getInstance().encryptAES(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stoneStorageX = stoneBgX - 10f;
        stoneStorageY = stoneBgY + 30f;

        stoneBg1X += 90;
        stoneBg1Y += 10;
        stoneBg2X += 90;
        stoneBg2Y += 10;

        this.stoneBgPos = stoneBgPos;
        this.stoneActor = stoneActor;
        this.dwarfWorkTime = dwarfWorkTime;

        // Claims the first free spot in map order by moving there and writing this miner's name;
        // if none is free, the miner keeps its position but still enters 'A'.
        for (Vector2 pos : this.stoneBgPos.keySet()) {
            if (this.stoneBgPos.get(pos).equals("")) {
                setBounds(pos.x, pos.y, width, height);
                this.stoneBgPos.put(pos, getName());
                break;
            }
        }
        stateActor = 'A'; //작업 중
        // A null lastTime means 0; any other non-numeric string makes Long.parseLong throw out of
        // init.
        this.lastTime = (lastTime == null) ? 0 : Long.parseLong(lastTime);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        animationTime += Gdx.graphics.getDeltaTime();
        // The hit rectangle follows the actor every frame before the state logic runs.
        rectActor.setPosition(getX(), getY());

        switch (stateActor) {
            case 'A':
                batch.draw(attackAnim.getKeyFrame(animationTime), (!isWay) ? getX() : getX() + getWidth(), getY(), getOriginX(), getOriginY(), (!isWay) ? getWidth() : -getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

                // Mining time builds up only once a server time is known.
                if(serverTime>0) workTime += Gdx.graphics.getDeltaTime();

                // A full storage overrides everything: the miner idles, and the 'I' branch resumes
                // mining once space frees up.
                if(stoneActor.getCurrentStone()>=stoneActor.getMaxStone()) {
                    stateActor = 'I';
                    idleTime = 0;
                } else if(workTime >= dwarfWorkTime) {
                    stateActor =  'W'; //작업 끝, 창고로 이동
                        touch.set(stoneStorageX ,stoneStorageY);
                    isWay = true;

                    targetPosX = stoneStorageX;
                    targetPosY = stoneStorageY;

                    // The spot is written back as "" before leaving, so another miner can claim it
                    // while this one is away.
                    for (Vector2 pos : stoneBgPos.keySet())
                        if (stoneBgPos.get(pos).equals(getName())) {
                            stoneBgPos.put(pos, "");
                            break;
                        }
                } else if(attackAnim.isAnimationFinished(animationTime)) {
                    if (GameUtils.getPercentageFloat(2)) SoundManager.getInstance().playSoundPoolPass("clash01");
                    animationTime = 0;

                    for (int i = 0; i < stoneRock.length; i++) {

                        final Image rock = stoneRock[i];
                        rock.setPosition(getX() - 10, getY() + getHeight() / 2 - 30);
                        MoveByAction moveAction = Actions.moveBy((MathUtils.random.nextFloat() - 0.5f) * 60, 15f, 0.25f);
                        moveAction.setInterpolation(Interpolation.linear);

                        if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(rock);
                        rock.addAction(Actions.sequence(moveAction, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                rock.remove();
                            }
                        })));
                    }
                }
                break;
            case 'P':
                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY(), getWidth(), getHeight());
                break;
            // While storage has room, a miner not bound for storage goes back to mining at a
            // random point of its swing; a miner at storage deposits once, guarded by isStone,
            // then after one second claims a spot and walks to it.
            case 'I':
                idleTime += Gdx.graphics.getDeltaTime();

                if(stoneActor.getCurrentStone()<stoneActor.getMaxStone()) {
                    if (!isStone && !isWay) {
                        stateActor = 'A';
                        animationTime = MathUtils.random(0F, 1F);
                    } else {
                        if(!isStone && isWay) {
                            isStone = true;
                            SoundManager.getInstance().playSoundPoolPass("UI_Electric_07");
                            try {
                                // The server time is the cached server time plus the local time
                                // elapsed since it was fetched.
                                long time = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
                                serverTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime)) + TimeUtils.millis() - time;

                                // The computed server time becomes the deposit timestamp handed to
                                // addStone.
                                lastTime = serverTime;

                                // The deposit needs room on the progress bar; resetting workTime
                                // means the next trip again needs a full dwarfWorkTime of work.
                                if (stoneActor.progressBar.getValue() < stoneActor.progressBar.getMaxValue()) {
                                    workTime = 0;
                                    if (stoneActor.addStone(dwarfId, lastTime)) {
                                        stoneImg.getColor().a = 1;
                                        stoneImg.addAction(Actions.alpha(0F, 0.8f));
                                        stoneImg.setPosition(getX() + getWidth() / 2, getY() + getHeight() / 2 - 40);
                                        if (GameUtils.effectStage != null) GameUtils.effectStage.addActor(stoneImg);
                                    }
                                }
                            } catch (Exception e) {
                                // If decrypting or parsing fails, lastTime falls back to the real
                                // server time; isStone is already true, so no deposit is tried
                                // again on this visit.
                                lastTime = GameUtils.getRealServerTime();
                                e.printStackTrace();
                            }
                        }

                        workTime += Gdx.graphics.getDeltaTime();

                        // If no spot is free, touch still holds the storage point, so the next 'W'
                        // frame arrives at once with isWay false and mining starts at the storage
                        // point.
                        if(idleTime>=1 && isStone) {
                            stoneImg.remove();
                            stateActor =  'W'; //창고에서 작업 장소로 이동
                            isWay = false;
                            isStone = false;

                            outer:
                            for (Vector2 pos : stoneBgPos.keySet()) {
                                if (stoneBgPos.get(pos).equals("")) {
                                    touch.set(pos.x, pos.y);
                                    stoneBgPos.put(pos, getName());
                                    break outer;
                                }
                            }
                        }
                    }
                } else {
                    // With storage full, a miner standing at storage still walks back to a free
                    // spot instead of waiting there.
                    isStone = false;
                    if(isWay) {
                        stateActor = 'W'; //창고에서 작업 장소로 이동
                        isWay = false;
                        outer:
                        for (Vector2 pos : stoneBgPos.keySet()) {
                            if (stoneBgPos.get(pos).equals("")) {
                                touch.set(pos.x, pos.y);
                                stoneBgPos.put(pos, getName());
                                break outer;
                            }
                        }
                    }
                }
                batch.draw(idleAnim.getKeyFrame(animationTime, true), (!isWay) ? getX() : getX() + getWidth(), getY(), (!isWay) ? getWidth() : -getWidth(), getHeight());
                break;
            case 'W':

                // Walking moves a fixed 1.8 units per frame toward touch, not scaled by delta
                // time.
                batch.draw(walkAnim.getKeyFrame(animationTime, true), (!isWay) ? getX() : getX() + getWidth(), getY(), (!isWay) ? getWidth() : -getWidth(), getHeight());

                position.set(getX(), getY());

                dir.set(touch).sub(position).nor();
                velocity.set(dir).scl(speed);
                movement.set(velocity);

                // Squared lengths are compared: once the remaining distance is at most 1.8 (1.8
                // squared is 3.24), the miner snaps onto touch instead of overshooting.
                if (position.dst2(touch) > movement.len2()) {
                    position.add(movement);
                    // Only the walk back to a spot counts toward workTime; the walk to storage
                    // does not.
                    if (!isWay) workTime+=Gdx.graphics.getDeltaTime();
                } else {
                    position.set(touch);
                    // Arriving at a spot restarts the swing in 'A'; arriving at storage enters 'I'
                    // with idleTime reset, which starts the one-second wait before the deposit
                    // return.
                    if(!isWay) {
                        animationTime = 0;
                        stateActor = 'A';
                    } else {
                        stateActor = 'I'; //도착 후
                        idleTime = 0;
                    }
                }
                setPosition(position.x, position.y);

                break;
            default:
                batch.draw(idleAnim.getKeyFrame(animationTime, true), getX(), getY());
                break;
        }
    }

   public void setDwarfWorkTime(float dwarfWorkTime) {
        this.dwarfWorkTime = dwarfWorkTime;
    }

    public float getWorkTime() {
        return workTime;
    }

    public void setWorkTime(float workTime) {
        this.workTime = workTime;
    }

    /**
     * Sets both times, then writes serverTime as lastTime to the dwarf row keyed by the encrypted
     * id; any exception is only printed.
     */
    public void setWorkTime(long serverTime, float workTime) {
        this.workTime = workTime;
        this.serverTime = serverTime;
        try {
            lastTime = serverTime;
            DataManager.getInstance().updateDataInfo("update dwarf set lastTime=" + lastTime + " where id = '" + dwarfId + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    /**
     * Returns the AES-encrypted name that init computed, or the initial value if encryption
     * failed.
     */
    public String getEncryptDwarfId() {
        return dwarfId;
    }
}
