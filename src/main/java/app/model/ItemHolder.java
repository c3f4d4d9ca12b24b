/*
 * Abstract base whose subclasses expose their items as a raw, untyped List.
 */
package app.model;

import java.util.List;

public abstract class ItemHolder
{
    public abstract List getItems();
}
