// Stand-in (host stub) for Minecraft's Holder: a value with the tags it belongs to.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is(tag) */
    boolean m_203656_(TagKey<T> tag);

    record Direct<T>(T value, Set<TagKey<T>> tags) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return tags.contains(tag);
        }
    }
}
