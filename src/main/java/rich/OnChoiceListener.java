/*
 * Callback that receives an int choice; AdRewardDialog treats choice 1 as a request to dismiss
 * itself.
 */
package rich;

public interface OnChoiceListener {
    void onChoice(int choice);
}
