/*
 * Wraps a list of quote items so the whole list can be serialized as one object; the constructor
 * stores the given list itself rather than a copy.
 */
package net.belneto.valyuta.LiveQuotes.serialz;

import java.io.Serializable;
import java.util.List;

public class ELItemList implements Serializable {
  private static final long serialVersionUID = -3676104445260928528L;
  public static final String DEFAULT_FILENAME = "items.json";

  public final List<ELItem> _items;

  public ELItemList(List<ELItem> list){
    this._items = list;
  }

  public List<ELItem> getItems(){
    return this._items;
  }
}
