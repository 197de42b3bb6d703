package app.constraints;

import java.util.List;

/**
 * Receives batches of WorkSpec ids from ConstraintsTracker whenever constraint state changes.
 */
public interface ConstraintsListener {

    /**
     * Called with the WorkSpec ids whose work is constrained.
     *
     * @param workSpecIds List of WorkSpec ids that are ineligible for work.
     */
    void onAllConstrained(List<String> workSpecIds);

    /**
     * Called with the WorkSpec ids whose constraints are met.
     *
     * @param workSpecIds List of WorkSpec ids that are eligible for work.
     */
    void onConstraintsMet(List<String> workSpecIds);
}
