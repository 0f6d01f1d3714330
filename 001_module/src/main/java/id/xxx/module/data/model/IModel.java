/*
 * Marker type for data models, redeclaring equals so its argument is annotated as possibly null.
 */
package id.xxx.module.data.model;

import org.jetbrains.annotations.Nullable;

public interface IModel {
    @Override boolean equals(@Nullable Object obj);
}
