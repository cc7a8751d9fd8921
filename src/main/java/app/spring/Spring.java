/*
 * Models a damped spring that moves from startValue toward endValue over time. solve takes
 * stiffness k and damping d and builds the closed-form solution of x'' + d x' + k x = 0 for the
 * starting offset and velocity. The sign of d² − 4k decides whether that solution is a critically
 * damped, overdamped or underdamped Solver. getPosition and getVelocity evaluate that Solver at a
 * timestamp divided by 1000, and isAtEquilibrium tests the pair against the two accuracies. The
 * setters only store values, so solve must run after them; until the first solve the position
 * stays at endValue and the velocity at 0.
 */
package app.spring;

public class Spring {
    private float startValue = 0f;
    private float startVelocity = 0f;
    private float endValue = 1f;
    private float valueAccuracy = 0.001f;
    private float stiffness = 228f;
    private float damping = 30f;
    private final float mass = 1f;
    private final float timeEstimateSpan = 0.001f;
    /**
     * Replaced by each solve; the ZeroSolver returns 0 for both terms.
     */
    private Solver calcSpring = new ZeroSolver();

    /**
     * 速度精度,用于判断是否平衡
     */
    private float velocityAccuracy = timeEstimateSpan * 62.5f;

    /**
     * 获取终点值
     */
    public float getEndValue() {
        return endValue;
    }

    /**
     * get position
     */
    public float getPosition(long timeStamp) {
        // The Solver's getVelocity term is the offset from endValue, so adding endValue gives the
        // position; a timestamp of 500 evaluates the curve at 0.5.
        final float time = timeStamp / 1000f;
        return calcSpring.getVelocity(time) + endValue;
    }

    public float getVelocity(long timeStamp) {
        final float time = timeStamp / 1000f;
        // getDisplacement holds the time derivative of the offset, so this is the spring's speed.
        return calcSpring.getDisplacement(time);
    }

    /**
     * update spring equation to get position and velocity
     *
     * @return that
     */
    public Spring solve() {
        // c is the starting offset from the target; with startValue 0 and endValue 1 it is −1, and
        // each solution decays this offset toward 0.
        final float c = startValue - endValue, y0 = c, v0 = startVelocity;
        final float k2 = this.stiffness;
        final float k1 = this.damping;
        // The sign of d² − 4k picks the regime; the defaults give 900 − 912 = −12, so a default
        // spring becomes underdamped.
        final float e = k1 * k1 - 4 * k2;
        Solver spring;
        if (e == 0) {
            // For the repeated root r = −d/2 the offset is e^(rt)(y0 + (v0 − r·c)t), which equals
            // y0 at t = 0 and has slope v0 there.
            float r = -k1 / 2;
            float c2 = v0 - r * c;
            spring = new CriticallyDamped(y0, c2, r);
        } else if (e > 0) {
            float r1 = (float) ((-k1 - Math.sqrt(e)) / 2);
            float r2 = (float) ((-k1 + Math.sqrt(e)) / 2);
            // Roots closer than 1e-6 would make the division by r2 − r1 below blow up, so the
            // current solver is kept instead.
            if (Math.abs(r2 - r1) < 0.000001f) {
                spring = this.calcSpring;
            } else {
                // Solves c1 + c2 = c and r1·c1 + r2·c2 = v0 for the two weights, so the curve
                // starts at the offset with the start velocity.
                float c2a = v0 - r1 * c;
                c2a /= (r2 - r1);
                float c1a = c - c2a;
                spring = new OverDamped(c1a, c2a, r1, r2);
            }
        } else {
            // For d = 30 and k = 228 this is √12 / 2 ≈ 1.732 with decay rate −15, and c2 = (v0 +
            // 15c) / 1.732 matches the start velocity.
            float a = (float) (Math.sqrt(-e) / 2);
            float c1 = c;
            float c2 = (v0 - -k1 / 2 * c) / a;
            spring = new UnderDamped(c1, c2, a, -k1 / 2);
        }
        calcSpring = spring;
        return this;
    }

    /**
     * 是否平衡状态
     */
    public boolean isAtEquilibrium(float position, float velocity) {
        // Both tests are strict; with the default value accuracy of 0.001 the velocity bound is
        // 0.0625.
        return Math.abs(velocity) < this.velocityAccuracy
                && Math.abs(position - this.getEndValue())
                < this.valueAccuracy;
    }

    /**
     *  set damping
     */
    public Spring setDamping(float damping) {
        this.damping = damping;
        return this;
    }

    /**
     * set end value
     */
    public Spring setEndValue(float endValue) {
        this.endValue = endValue;
        return this;
    }

    public Spring setStartValue(float startValue) {
        this.startValue = startValue;
        return this;
    }

    public Spring setStartVelocity(float startVelocity) {
        this.startVelocity = startVelocity;
        return this;
    }

    public Spring setStiffness(float stiffness) {
        this.stiffness = stiffness;
        return this;
    }

    public Spring setValueAccuracy(float valueAccuracy) {
        this.valueAccuracy = valueAccuracy;
        // The velocity bound follows the value bound at 62.5 times; an accuracy of 0.01 gives
        // 0.625.
        this.velocityAccuracy = this.valueAccuracy * 62.5f;
        return this;
    }

    @Override
    public String toString() {
        return "Spring{" +
                "startValue=" + startValue +
                ", startVelocity=" + startVelocity +
                ", endValue=" + endValue +
                ", valueAccuracy=" + valueAccuracy +
                ", stiffness=" + stiffness +
                ", damping=" + damping +
                ", mass=" + mass +
                ", timeEstimateSpan=" + timeEstimateSpan +
                ", calcSpring=" + calcSpring +
                ", velocityAccuracy=" + velocityAccuracy +
                '}';
    }

    interface Solver {

        float getDisplacement(float t);

        float getVelocity(float t);
    }

    /**
     *  阻尼振动
     */
    static class UnderDamped implements Solver {
        /**
         * Coefficient of the sine term; offset is the cosine coefficient and equals the starting
         * offset.
         */
        float velocity;
        float offset;
        float angularFrequency;
        float decayRate;

        /**
         * result = e^(decayRate * time)(offset cos(angularFrequency * time) + velocity sin(angularFrequency * time))
         */
        UnderDamped(float offset, float velocity, float angularFrequency, float decayRate) {
            this.offset = offset;
            this.velocity = velocity;
            this.angularFrequency = angularFrequency;
            this.decayRate = decayRate;
        }

        /**
         *  (offset * cos(angularFrequency * time) + velocity * sin(angularFrequency * time)) * decayRate * e^(decayRate * time)
         *  + (velocity * angularFrequency * cos(angularFrequency * time) - angularFrequency * offset * sin(angularFrequency * time)) * e^(decayRate * time)
         */
        @Override
        public float getDisplacement(float time) {
            // Product rule applied to the offset formula: the decay factor's derivative times the
            // bracket, plus the bracket's derivative times the decay factor.
            float decayExp = (float) Math.pow(Math.E, this.decayRate * time);
            float cosT = (float) Math.cos(this.angularFrequency * time);
            float sinT = (float) Math.sin(this.angularFrequency * time);
            float result = (this.offset * cosT + this.velocity * sinT) * (this.decayRate * decayExp)
                    + (this.velocity * this.angularFrequency * cosT - this.angularFrequency * this.offset * sinT) * decayExp;
            return result;
        }

        /**
         *  (offset * cos(angularFrequency * time) + velocity * sin(angularFrequency * time)) * e^(decayRate * time)
         */
        @Override
        public float getVelocity(float time) {
            float decayExp = (float) Math.pow(Math.E, this.decayRate * time);
            float result = (this.offset * (float) Math.cos(this.angularFrequency * time)
                    + this.velocity * (float) Math.sin(this.angularFrequency * time)) * decayExp;
            return result;
        }
    }

    /**
     * Used before the first solve, giving zero offset and zero speed.
     */
    static class ZeroSolver implements Solver {
        @Override
        public float getDisplacement(float t) {
            return 0;
        }

        @Override
        public float getVelocity(float t) {
            return 0;
        }


    }

    /**
     * 过阻尼
     */
    static class OverDamped implements Solver {
        float c1;
        float c2;
        float r1;
        float r2;

        OverDamped(float c1, float c2, float r1, float r2) {
            this.c1 = c1;
            this.c2 = c2;
            this.r1 = r1;
            this.r2 = r2;
        }

        /**
         * c1 * r1 * e^(r1*time)  + c2 * r2 * e^(r2 * time)
         */
        @Override
        public float getDisplacement(float time) {
            // Derivative of the offset: each exponential term is multiplied by its own root.
            return c1 * r1 * (float) Math.pow(Math.E, this.r1 * time) + c2 * r2 * (float) Math.pow(Math.E, this.r2 * time);
        }

        /**
         * c1 * e^(r1*time)  + c2 * e^(r2 * time)
         */
        @Override
        public float getVelocity(float time) {
            return c1 * (float) Math.pow(Math.E, this.r1 * time)
                    + c2 * (float) Math.pow(Math.E, this.r2 * time);
        }
    }

    /**
     *  临界阻尼
     */
    static class CriticallyDamped implements Solver {
        /**
         * e^(rate x time) (c2 + c1 x time)
         */
        float c2;
        /**
         * Coefficient of t, set by solve to v0 − r·c; c2 holds the starting offset.
         */
        float c1;
        /**
         * rate = -damping / 2
         */
        float rate;

        /**
         * solve passes the offset first, so it lands in c2, the constant term.
         */
        CriticallyDamped(float c2, float c1, float rate) {
            this.c2 = c2;
            this.c1 = c1;
            this.rate = rate;
        }

        /**
         *  c1 * e^(rt) + r * e^(rt) (c1 * t + c2)
         */
        @Override
        public float getDisplacement(float time) {
            // Product rule on e^(rt)(c1·t + c2); at t = 0 it reduces to c1 + r·c2 = v0.
            return (float) Math.pow(Math.E, this.rate * time) * this.c1 + ((this.c1 * time + this.c2) * this.rate) * (float) Math.pow(Math.E, this.rate * time);
        }

        /**
         * e^(rt) (c1 * t + c2)
         */
        @Override
        public float getVelocity(float time) {
            return (float) (Math.pow(Math.E, this.rate * time) * (this.c1 * time + this.c2));
        }
    }
}
