// Stand-in for the host's Holder.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();

    default T get() {
        return m_203334_();
    }

    class Reference<T> implements Holder<T> {
        private final T value;

        /**
         * Reads give the stored value; unbound game references throw.
         */
        public Reference(T value) {
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }
    }
}
