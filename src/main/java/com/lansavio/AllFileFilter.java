/*
 * Combines file acceptors with logical AND: a file passes only when every held acceptor accepts
 * it, and an empty list rejects every file. The list can be grown, shrunk or replaced after
 * construction, and getFilters returns a read-only view of that same live list, so the view
 * reflects later changes.
 */
package com.lansavio;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AllFileFilter extends AbstractFileFilter implements FileFilterList, Serializable {
   private final List<FileAcceptor> filters;

   public AllFileFilter() {
      this.filters = new ArrayList();
   }

   /**
    * Copies the given list, so later edits to the caller's list do not reach this filter; null
    * yields an empty list.
    */
   public AllFileFilter(List<FileAcceptor> fileFilters) {
      if(fileFilters == null) {
         this.filters = new ArrayList();
      } else {
         this.filters = new ArrayList(fileFilters);
      }

   }

   /**
    * If either argument is null, this throws IllegalArgumentException; otherwise the list starts
    * with exactly these two, in order.
    */
   public AllFileFilter(FileAcceptor filter1, FileAcceptor filter2) {
      if(filter1 != null && filter2 != null) {
         this.filters = new ArrayList(2);
         this.addFilter(filter1);
         this.addFilter(filter2);
      } else {
         throw new IllegalArgumentException("The filters must not be null");
      }
   }

   public void addFilter(FileAcceptor filter) {
      this.filters.add(filter);
   }

   public List<FileAcceptor> getFilters() {
      return Collections.unmodifiableList(this.filters);
   }

   public boolean removeFilter(FileAcceptor filter) {
      return this.filters.remove(filter);
   }

   /**
    * Replaces the contents in place rather than the list object, so views returned earlier by
    * getFilters show the new acceptors.
    */
   public void setFilters(List<FileAcceptor> filters) {
      this.filters.clear();
      this.filters.addAll(filters);
   }

   /**
    * The loop returns true once the iterator runs out and false at the first rejecting acceptor,
    * without asking the rest; with A accepting and B rejecting, both are asked and the result is
    * false.
    */
   public boolean accept(File file) {
      if(this.filters.isEmpty()) {
         return false;
      } else {
         Iterator<FileAcceptor> it = this.filters.iterator();

         FileAcceptor filter;
         do {
            if(!it.hasNext()) {
               return true;
            }

            filter = it.next();
         } while(filter.accept(file));

         return false;
      }
   }

   /**
    * Same AND rule as the single-argument form, passing the directory and name through to each
    * acceptor.
    */
   public boolean accept(File file, String name) {
      if(this.filters.isEmpty()) {
         return false;
      } else {
         Iterator<FileAcceptor> it = this.filters.iterator();

         FileAcceptor filter;
         do {
            if(!it.hasNext()) {
               return true;
            }

            filter = it.next();
         } while(filter.accept(file, name));

         return false;
      }
   }

   /**
    * Renders the superclass string followed by the acceptors in parentheses, comma separated, with
    * null entries shown as null.
    */
   public String toString() {
      StringBuilder buffer = new StringBuilder();
      buffer.append(super.toString());
      buffer.append("(");
      if(this.filters != null) {
         for(int i = 0; i < this.filters.size(); ++i) {
            if(i > 0) {
               buffer.append(",");
            }

            Object filter = this.filters.get(i);
            buffer.append(filter == null?"null":filter.toString());
         }
      }

      buffer.append(")");
      return buffer.toString();
   }
}
