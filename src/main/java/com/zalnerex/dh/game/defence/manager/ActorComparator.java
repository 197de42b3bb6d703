package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalnerex.dh.game.defence.bean.BeanActor;

import java.util.Comparator;

/**
 * Comparator to sort actors by descending Y position
 */
public class ActorComparator implements Comparator<Actor> {
    /**
     * A higher rectActor.y sorts first. Equal Y, actors that are not BeanActors and actors without
     * a rect return 0, so a stable sort keeps those actors in their original order.
     */
    @Override
    public int compare(Actor a, Actor b) {
        if (!(a instanceof BeanActor) || !(b instanceof BeanActor)) {
            return 0;
        }
        BeanActor actorA = (BeanActor) a;
        BeanActor actorB = (BeanActor) b;
        if (actorA.rectActor == null || actorB.rectActor == null) {
            return 0;
        }
        // The sort key is rectActor.y, not the actor's getY(), so an actor moved without updating
        // its rect keeps its old place in the order.
        float yA = actorA.rectActor.y;
        float yB = actorB.rectActor.y;

        // Compare Y positions in descending order (higher Y comes first)
        if (yA < yB) {
            return 1;
        }
        if (yA > yB) {
            return -1;
        }
        return 0;
    }
}
