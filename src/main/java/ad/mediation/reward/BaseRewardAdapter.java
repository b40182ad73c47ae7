package ad.mediation.reward;

public abstract class BaseRewardAdapter implements RewardAdapter {
    /**
     * Each adapter owns one listener with reporting on; load(...callback) rebinds its callback and
     * position.
     */
    protected RewardListener listener = new RewardListener(true);
}
