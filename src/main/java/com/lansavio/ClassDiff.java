/*
 * Compares a current class description against an original one method by method and caches what
 * changed. The first query after construction or after setCurrent runs one pass over the current
 * methods and one over the original ones. These passes fill the changed, deleted and lookup
 * collections and OR change bits into each current method's changeFlags, which the static helpers
 * then read. Catcher methods get special handling: one that stopped being a catcher counts as new,
 * one that became a catcher is only flagged, and original catchers are never listed as deleted.
 */
package com.lansavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClassDiff implements ClassDiffer {
   /**
    * Bit in flags that marks the cached collections as valid for the present current class.
    */
   private static final int COMPUTED_FLAG = 1 << 0;
   private int flags;
   private ClassInfo original;
   private ClassInfo current;
   private Map<String, MethodInfo> memberMap;
   private List<MethodInfo> changedMethods;
   private List<MethodInfo> unusedMethods;
   private List<MethodInfo> deletedMethods;

   public ClassDiff(ClassInfo original) {
      this.resetFlags();
      this.original = original;
   }

   public ClassInfo getCurrent() {
      return this.current;
   }

   /**
    * Clearing the flag forces recomputation on the next query; changeFlags bits already set on
    * method objects are only ever OR-ed in by this class, never cleared.
    */
   public void setCurrent(ClassInfo current) {
      this.resetFlags();
      this.current = current;
   }

   private void resetFlags() {
      this.flags = 0;
   }

   public List<MethodInfo> getChangedMethods() {
      this.ensureComputed();
      return this.changedMethods;
   }

   public List<MethodInfo> getUnusedMethods() {
      this.ensureComputed();
      return this.unusedMethods;
   }

   public List<MethodInfo> getDeletedMethods() {
      this.ensureComputed();
      return this.deletedMethods;
   }

   // Compares the current methods with the original ones once and caches the result.
   private void ensureComputed() {
      // current must be set before any query reaches here.
      if((this.flags & COMPUTED_FLAG) == 0) {
         // Fresh collections on each recomputation, so stale results are dropped rather than
         // appended to.
         this.memberMap = new HashMap<String, MethodInfo>();
         this.changedMethods = new ArrayList<MethodInfo>();
         this.unusedMethods = new ArrayList<MethodInfo>();
         this.deletedMethods = new ArrayList<MethodInfo>();
         Iterator<MethodInfo> it = this.current.getMethods().iterator();

         while(it.hasNext()) {
            MethodInfo method = it.next();
            MethodInfo originalMethod = this.original.findMethod(method.getMemberName(), method.getDescriptor());
            if(originalMethod == null) {
               // FLAG_IS_NEW marks a method with no original counterpart, which isAdded reports.
               method.changeFlags |= MethodInfo.FLAG_IS_NEW;
               this.changedMethods.add(method);
            } else {
               // Any difference by equals counts as a change, independent of the flag checks
               // below.
               if(!originalMethod.equals(method)) {
                  this.changedMethods.add(method);
               }

               if(MethodInfo.isCatcher(originalMethod) && !MethodInfo.isCatcher(method)) {
                  method.changeFlags |= MethodInfo.FLAG_IS_NEW;
                  // The method may already have been added by the equals check above; this keeps
                  // it listed once.
                  if(!this.changedMethods.contains(method)) {
                     this.changedMethods.add(method);
                  }
               }

               if(MethodInfo.isCatcher(method) && !MethodInfo.isCatcher(originalMethod)) {
                  // FLAG_CLONE records that the method became a catcher; it is not added to the
                  // changed list.
                  method.changeFlags |= MethodInfo.FLAG_CLONE;
               }

               // Every matched method is linked to its original, whatever else changed.
               method.overridden = originalMethod;
               // Static and access checks run only when the modifier words differ at all.
               if(originalMethod.modifiers != method.modifiers) {
                  boolean wasStatic = originalMethod.isStatic();
                  if(wasStatic != method.isStatic()) {
                     // Only a flip sets either flag.
                     if(wasStatic) {
                        method.changeFlags |= MethodInfo.FLAG_MADE_NON_STATIC;
                     } else {
                        method.changeFlags |= MethodInfo.FLAG_MADE_STATIC;
                     }
                  }

                  // The low three modifier bits are the public, private and protected access
                  // flags; any change there sets FLAG_VIS_CHANGE.
                  if((originalMethod.modifiers & 7) != (method.modifiers & 7)) {
                     method.changeFlags |= MethodInfo.FLAG_VIS_CHANGE;
                  }
               }
            }

            // The key is the name directly followed by the descriptor, e.g. foo and (I)V give
            // foo(I)V; a later method with the same key replaces an earlier one.
            String memberKey = new StringBuilder(method.getMemberName()).append(method.getDescriptor()).toString();
            this.memberMap.put(memberKey, method);
         }

         it = this.original.getMethods().iterator();

         while(it.hasNext()) {
            MethodInfo method = it.next();
            // A deleted method is a non-catcher original that the current class no longer has.
            if(!MethodInfo.isCatcher(method) && !this.current.hasMethod(method)) {
               this.deletedMethods.add(method);
            }
         }

         // Set only after both passes finish, so a failure partway through leaves the cache
         // invalid and the next query starts over.
         this.flags |= COMPUTED_FLAG;
      }

   }

   /**
    * A non-catcher original is always removable. A catcher is removable only when some changed
    * method shares its signature and none of those is itself a catcher; e.g. if the only
    * same-signature changed method is a non-catcher, the answer is true.
    */
   public boolean isRemovable(int index) {
      this.ensureComputed();
      MethodInfo cm = this.original.getMethod(index);
      if(MethodInfo.isCatcher(cm)) {
         boolean found = false;
         Iterator<MethodInfo> it = this.changedMethods.iterator();

         while(it.hasNext()) {
            MethodInfo newCm = it.next();
            if(newCm.isSameSignature(cm)) {
               found = true;
               if(MethodInfo.isCatcher(newCm)) {
                  return false;
               }
            }
         }

         if(!found) {
            return false;
         }
      }

      return true;
   }

   /**
    * Linear scan by equals over the deleted list.
    */
   public boolean isDeleted(int cmIndex) {
      this.ensureComputed();
      MethodInfo orig = this.original.getMethod(cmIndex);
      boolean found = false;
      Iterator<MethodInfo> it = this.deletedMethods.iterator();

      while(it.hasNext()) {
         MethodInfo deleted = it.next();
         if(deleted.equals(orig)) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * key must use the name-plus-descriptor format built in ensureComputed; an unknown key gives
    * null.
    */
   public MethodInfo findByKey(String key) {
      this.ensureComputed();
      return this.memberMap.get(key);
   }

   public static boolean isAdded(MethodInfo cm) {
      return (cm.changeFlags & MethodInfo.FLAG_IS_NEW) != 0;
   }

   public static boolean isModified(MethodInfo cm) {
      // True when any bit other than the sign bit is set.
      return (cm.changeFlags & Integer.MAX_VALUE) != 0;
   }

   public static boolean isPublic(MethodInfo cm) {
      return (cm.changeFlags & MethodInfo.FLAG_CATCHER) != 0;
   }

   public static boolean becameStatic(MethodInfo cm) {
      return (cm.changeFlags & MethodInfo.FLAG_MADE_STATIC) != 0;
   }

   public static boolean becameNonStatic(MethodInfo cm) {
      return (cm.changeFlags & MethodInfo.FLAG_MADE_NON_STATIC) != 0;
   }

   public static boolean accessChanged(MethodInfo cm) {
      return (cm.changeFlags & MethodInfo.FLAG_VIS_CHANGE) != 0;
   }

   /**
    * FLAG_CLONE is set in ensureComputed when a method became a catcher.
    */
   public static boolean becamePublic(MethodInfo cm) {
      return (cm.changeFlags & MethodInfo.FLAG_CLONE) != 0;
   }

   public ClassInfo getOriginal() {
      return this.original;
   }

   public String toString() {
      return this.describe(false);
   }

   /**
    * The short form used by toString never triggers the comparison; full forces it and appends the
    * deleted and changed lists.
    */
   public String describe(boolean full) {
      StringBuilder builder = new StringBuilder();
      builder.append("Original:\n").append(this.original).append("\nCurrent:\n").append(this.current);
      builder.append('\n');
      if(full) {
         this.ensureComputed();
         builder.append("Deleted methods: ").append(this.deletedMethods).append("\n");
         builder.append("New or changed methods: ").append(this.changedMethods).append("\n");
      }

      return builder.toString();
   }
}
