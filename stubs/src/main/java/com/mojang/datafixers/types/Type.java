// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: a data-fixer type tag (plain; only passed as null by BlockEntityType.Builder.build).
package com.mojang.datafixers.types;

public interface Type<A> {
}
