/*
 * Gives a decay factor e^(−rate·x), where x is elapsed time over duration, capped at 1 and scaled
 * by 3/4.
 */
package app.spring.decay;

public class ExponentialDecay {
    private float duration;
    private float decayRate;

    public ExponentialDecay(float duration, float decayRate) {
        this.duration = duration;
        this.decayRate = decayRate;
    }


    /**
     * 计算当前的时间距离一开始值的比例
     *
     * @param time 时间
     */
    public float valueAt(float time) {
        if (time < 0) {
            throw new IllegalArgumentException("input can not less than zero!!");
        }
        if (this.duration == 0) {
            return 0f;
        }

        float result;
        float ratio = time / this.duration;
        // Past the duration the value stops falling: with decayRate 2 it stays at e^(−1.5) ≈
        // 0.223, and halfway it is e^(−0.75) ≈ 0.472.
        float x = Float.compare(ratio, 1f) > 0 ? 1f : ratio;
        x *= 3f/4;
        result = (float) Math.exp(-(this.decayRate * (double) x));
        return result;

    }

    public ExponentialDecay setDecay(float decay) {
        this.decayRate = decay;
        return this;
    }
}
