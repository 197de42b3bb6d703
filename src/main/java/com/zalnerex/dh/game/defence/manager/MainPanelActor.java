/*
 * Draws a panel sprite with a preview of one hero or tower animated inside it. init places the
 * sprite and the actor's bounds. setHeroActor reuses a single HeroActor, reinitialises it only
 * when the requested action name differs, and then turns on the preview. draw paints the panel,
 * then the hero's looping idle frame offset by the hero's own x and y.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class MainPanelActor extends Actor {

    public HeroActor panelHeroActor;
    /**
     * setHeroActor sets this to true; draw shows the hero only while it is true.
     */
    public boolean isHeroShow;

    Sprite panel;
    /**
     * Accumulates frame time while the hero is shown and serves as the looping animation time.
     */
    float idleTime;

    public MainPanelActor() {
        super();
        isHeroShow = false;
        idleTime = 0;
        panel = new Sprite(GameUtils.getAtlas("gui").findRegion("panel2"));
    }

    /**
     * The sprite sits at (x, y); the actor's 60×60 bounds start 5 px left of and below it.
     */
    public void init(float x, float y){
        panel.setPosition(x, y);
        this.setBounds(x- 5, y - 5, 60, 60);
    }

    /**
     * Only one HeroActor is ever created. mainInit runs again only when heroAction differs from
     * its current name, so repeated calls with the same action keep its state.
     */
    public void setHeroActor(int selectIndex, String heroAction){
        if(panelHeroActor == null){
            panelHeroActor = new HeroActor();
        }
        if(!heroAction.equals(panelHeroActor.getName())) {
            // For index 9, "tesla0" and "tesla3" are shifted left by 20 and 10 px and down to y
            // −70; other actions there sit at x 0 and y −25.
            if(selectIndex==9){
                if(heroAction.equals("tesla0")){
                    panelHeroActor.mainInit(-20,0, heroAction);
                    panelHeroActor.setY(-70);
                }else if(heroAction.equals("tesla3")){
                    panelHeroActor.mainInit(-10,0, heroAction);
                    panelHeroActor.setY(-70);
                }else{
                    panelHeroActor.mainInit(0,0, heroAction);
                    panelHeroActor.setY(-25);
                }
            }else{
                panelHeroActor.mainInit(0,0,heroAction);
            }
        }
        isHeroShow = true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // drawing
        panel.draw(batch);

        // 액터 색상 적용
        Color col = getColor();
        // The actor's colour tints the batch for the hero frames drawn after it.
        batch.setColor(col);

        if(isHeroShow && panelHeroActor != null) {
            if(isHeroShow) {
                idleTime += Gdx.graphics.getDeltaTime();
                // Towers loop their idle animation when they have one; otherwise they show the
                // first attack frame as a still image.
                if(panelHeroActor.isTower) {
                    if(panelHeroActor.idleAnim != null) {
                        batch.draw(panelHeroActor.idleAnim.getKeyFrame(idleTime,true), panel.getX() + panelHeroActor.getX(), panel.getY() + panelHeroActor.getY());
                    }else{
                        batch.draw(panelHeroActor.attackAnim.getKeyFrames()[0], panel.getX() + panelHeroActor.getX(), panel.getY() + panelHeroActor.getY());
                    }
                }else{
                    // "hunter" is drawn scaled to the actor's width and height; other heroes use
                    // their frame's own size.
                    if(panelHeroActor.getName().equals("hunter")){
                        batch.draw(panelHeroActor.idleAnim.getKeyFrame(idleTime, true), panel.getX() + panelHeroActor.getX(), panel.getY() + panelHeroActor.getY(), panelHeroActor.getWidth(), panelHeroActor.getHeight());
                    }else{
                        batch.draw(panelHeroActor.idleAnim.getKeyFrame(idleTime, true), panel.getX() + panelHeroActor.getX(), panel.getY() + panelHeroActor.getY());
                    }
                }
            }
        }
    }
}
