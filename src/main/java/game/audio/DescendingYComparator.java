package game.audio;

import O0.SkillActorState;

import java.util.Comparator;

/**
 * Comparator to sort actors by descending Y position
 */
public class DescendingYComparator implements Comparator<SkillActorState> {
    /**
     * A higher hitbox.y sorts first. Equal Y returns 0, so a stable sort keeps those actors in
     * their original order.
     */
    @Override
    public int compare(SkillActorState a, SkillActorState b) {
        float yA = a.hitbox.y;
        float yB = b.hitbox.y;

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
