/*
 * Walks an ArrayIterable's items from index 0 and stops at the end or at the first null entry, so
 * items {5, null, 7} yield only 5; remove is not supported.
 */
package app.network.policy;

import app.network.policy.TimeoutPolicy.ArrayIterable;

import java.util.Iterator;

// Iterator over the items of an ArrayIterable
class ArrayIterator implements Iterator
{
  final ArrayIterable array;
  private int index;
  
  ArrayIterator(ArrayIterable array)
  {
    this.array = array;
    index = 0;
  }
  @Override
  public boolean hasNext()
  {
    return index < array.size() && array.items[index] != null;    
  }
  @Override
  public Object next()
  {
    Object result = array.items[index];
    index++;
    return result;
  }

  @Override
  public void remove()
  {
    throw new UnsupportedOperationException();
  } 
}
