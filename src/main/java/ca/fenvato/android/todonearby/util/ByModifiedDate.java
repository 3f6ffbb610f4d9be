/*
 * Sorts tasks by modified date, newest first, for use with any sort that accepts a Comparator.
 */
package ca.fenvato.android.todonearby.util;

import ca.fenvato.android.todonearby.task.Task;

import java.util.Comparator;

public class ByModifiedDate implements Comparator<Object> {


  /**
   * Both arguments must be Task instances with a modified date set, or the cast or the getTime
   * call throws.
   */
  public int compare(Object object1, Object object2) {
    Task task1 = (Task)object1;
    Task task2 = (Task)object2;
    
    long modified1 = task1.getModifiedDate().getTime();
    long modified2 = task2.getModifiedDate().getTime();
    // newest first; compare instead of subtracting to avoid int overflow
    int diff = modified2 > modified1 ? 1 : (modified2 < modified1 ? -1 : 0);
    
    return diff;
    
  }

}
