// Stand-in for the host's RandomSource.
package net.minecraft.util;

import java.util.Random;

/**
 * Only six of Minecraft's RandomSource draws are here; it has no setSeed, fork or ranged nextInt.
 */
public interface RandomSource {
    static RandomSource m_216327_() {
        return new Seeded(new Random());
    }

    static RandomSource m_216335_(long seed) {
        return new Seeded(new Random(seed));
    }

    boolean m_188499_();

    int m_188503_(int bound);

    long m_188505_();

    float m_188501_();

    double m_188500_();

    double m_188583_();

    // A java.util.Random underneath, so one seed always gives the same sequence.
    final class Seeded implements RandomSource {
        private final Random random;

        Seeded(Random random) {
            this.random = random;
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public double m_188583_() {
            return random.nextGaussian();
        }
    }
}
