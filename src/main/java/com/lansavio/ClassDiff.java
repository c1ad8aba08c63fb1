package com.lansavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Compares a class's current methods with its original ones, matching by name and descriptor.
 */
public class ClassDiff implements ClassDiffer {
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
    * Clears the computed flag so the next query recompares against the new class.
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
      // Bit 1 is COMPUTED_FLAG; current must be set before any query reaches here.
      if((this.flags & 1) == 0) {
         this.memberMap = new HashMap();
         this.changedMethods = new ArrayList();
         this.unusedMethods = new ArrayList();
         this.deletedMethods = new ArrayList();
         Iterator<MethodInfo> it = this.current.getMethods().iterator();

         MethodInfo cm1;
         boolean s1;
         while(it.hasNext()) {
            MethodInfo key = it.next();
            MethodInfo cm2 = this.original.findMethod(key.getMemberName(), key.getDescriptor());
            if(cm2 == null) {
               // Bit 128 marks a method with no original counterpart, which isAdded reports.
               key.changeFlags |= 128;
               this.changedMethods.add(key);
            } else {
               if(!cm2.equals(key)) {
                  this.changedMethods.add(key);
               }

               // An original catcher replaced by a non-catcher counts as added too.
               if(MethodInfo.isCatcher(cm2) && !MethodInfo.isCatcher(key)) {
                  key.changeFlags |= 128;
                  if(!this.changedMethods.contains(key)) {
                     this.changedMethods.add(key);
                  }
               }

               if(MethodInfo.isCatcher(key) && !MethodInfo.isCatcher(cm2)) {
                  // Bit 256 records that the method became a catcher; it is not added to the
                  // changed list.
                  key.changeFlags |= 256;
               }

               key.overridden = cm2;
               if(cm2.modifiers != key.modifiers) {
                  s1 = cm2.isStatic();
                  if(s1 != key.isStatic()) {
                     // 32 means the original was static, 16 means it was not; only a flip sets
                     // either bit.
                     if(s1) {
                        key.changeFlags |= 32;
                     } else {
                        key.changeFlags |= 16;
                     }
                  }

                  // The low three modifier bits are the public, private and protected access
                  // flags; any change there sets 64.
                  if((cm2.modifiers & 7) != (key.modifiers & 7)) {
                     key.changeFlags |= 64;
                  }
               }
            }

            cm1 = key;
            // Key is name plus descriptor, for example "run" and "()V" give "run()V", the form
            // findByKey expects.
            String memberKey = new StringBuilder(key.getMemberName()).append(key.getDescriptor()).toString();
            this.memberMap.put(memberKey, cm1);
         }

         it = this.original.getMethods().iterator();

         while(it.hasNext()) {
            MethodInfo method = it.next();
            // Original catchers are never reported as deleted.
            if(!MethodInfo.isCatcher(method) && !this.current.hasMethod(method)) {
               this.deletedMethods.add(method);
            }
         }

         this.flags |= 1;
      }

   }

   public boolean isRemovable(int index) {
      this.ensureComputed();
      MethodInfo cm = this.original.getMethod(index);
      // A non-catcher original is always removable; a catcher is removable only if a changed
      // method has its signature and none of those is a catcher.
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

   public MethodInfo findByKey(String key) {
      this.ensureComputed();
      return this.memberMap.get(key);
   }

   public static boolean isAdded(MethodInfo cm) {
      return (cm.changeFlags & 128) != 0;
   }

   public static boolean isModified(MethodInfo cm) {
      // Any change bit except the sign bit counts as modified.
      return (cm.changeFlags & Integer.MAX_VALUE) != 0;
   }

   public static boolean isPublic(MethodInfo cm) {
      return (cm.changeFlags & 1) != 0;
   }

   public static boolean becameStatic(MethodInfo cm) {
      return (cm.changeFlags & 16) != 0;
   }

   public static boolean becameNonStatic(MethodInfo cm) {
      return (cm.changeFlags & 32) != 0;
   }

   public static boolean accessChanged(MethodInfo cm) {
      return (cm.changeFlags & 64) != 0;
   }

   public static boolean becamePublic(MethodInfo cm) {
      return (cm.changeFlags & 256) != 0;
   }

   public ClassInfo getOriginal() {
      return this.original;
   }

   public String toString() {
      // Does not run the comparison, so it works before current is set.
      return this.describe(false);
   }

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
