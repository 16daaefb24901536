// Stand-in for Minecraft's net.minecraft.core.HolderSet: a list of holders, direct or named by a tag (plain, written from the mod's calls).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        return new ListBacked<>(List.copyOf(holders));
    }

    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    /**
     * This checks list membership for every set; in Minecraft a tag-named set instead asks whether
     * the holder itself carries the set's tag.
     */
    default boolean contains(Holder<T> holder) {
        return contents().contains(holder);
    }

    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    class ListBacked<T> implements HolderSet<T> {
        protected List<Holder<T>> contents;

        protected ListBacked(List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        public List<Holder<T>> contents() {
            return contents;
        }
    }

    class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;

        public Named(TagKey<T> key) {
            super(List.of());
            this.key = key;
        }

        public void bind(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents;
        }
    }
}
