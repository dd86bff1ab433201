/*
 * Builds DOM action objects, either from an operation name plus a fastjson argument array or
 * through one typed factory method per action kind. The name path reads arguments by position. It
 * returns null when an argument-taking operation gets a null array or when the name is unknown, so
 * callers must handle null. The typed methods skip parsing and pass their parameters straight to
 * the constructors. Some of them, such as the bind, runnable and list ones, have no name-based
 * counterpart.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ActionFactory {
   public static DomAction createActionByName(String name, JSONArray args) {
      JSONObject emptyOptions = null;
      // A null name throws NullPointerException here, because Java switches on a String through
      // its hashCode. The three finish operations ignore args entirely, so they succeed even with
      // a null array.
      switch(name) {
      case "moveElement":
         return args == null ? null : new MoveElementAction(args.getString(0), args.getString(1), args.getInteger(2));
      case "updateFinish":
         return new DomModuleCallback2();
      case "addEvent":
         return args == null ? null : new AddEventAction(args.getString(0), args.getString(1));
      case "addRule":
         if (args == null) {
            return null;
         }

         return new AddRuleAction(args.getString(0), args.getJSONObject(1));
      case "scrollToElement":
         if (args == null) {
            return null;
         } else {
            // Missing trailing elements fall back to null instead of failing. For example, args
            // ["r1"] gives ref r1 with null options, and an empty array gives null for both.
            String ref = args.size() >= 1 ? args.getString(0) : null;
            JSONObject options = args.size() >= 2 ? args.getJSONObject(1) : emptyOptions;
            return new DomModuleCallback(ref, options);
         }
      case "invokeMethod":
         return args == null ? null : new InvokeMethodAction(args.getString(0), args.getString(1), args.getJSONArray(2));
      case "updateAttrs":
         return args == null ? null : new UpdateAttrsAction(args.getString(0), args.getJSONObject(1));
      case "updateStyle":
         return args == null ? null : new UpdateStyleAction(args.getString(0), args.getJSONObject(1));
      case "removeElement":
         return args == null ? null : new RemoveElementAction(args.getString(0));
      case "removeEvent":
         return args == null ? null : new RemoveEventAction(args.getString(0), args.getString(1));
      case "addElement":
         // The array order is parentRef, element, index, while the constructor takes element
         // first. For example, ["p", {...}, 2] passes the object at index 1 as element, "p" as
         // parentRef and 2 as index.
         return args == null ? null : new AddElementAction(args.getJSONObject(1), args.getString(0), args.getInteger(2));
      case "getComponentRect":
         return args == null ? null : new GetComponentRectAction(args.getString(0), args.getString(1));
      case "createFinish":
         return new WeexRenderListener();
      case "createBody":
         return args == null ? null : new CreateBodyAction(args.getJSONObject(0));
      case "refreshFinish":
         return new RefreshFinishHandler();
      // Unrecognised names also yield null, the same result as a null args array, so a null return
      // does not tell the two cases apart.
      default:
         return null;
      }
   }

   public static ActionHandler createAddElementAction(JSONObject element, String parentRef, int index) {
      return new AddElementAction(element, parentRef, index);
   }

   public static ActionHandler createAddEventAction(String ref, String event) {
      return new AddEventAction(ref, event);
   }

   /**
    * Builds a BindAction from two required strings and an optional third. The two BindTarget
    * overloads below construct the same class but return it as an ActionListener.
    */
   public static ActionHandler createBindAction(@NonNull String first, @NonNull String second, @Nullable String third) {
      return new BindAction(first, second, third);
   }

   public static ActionListener createBindTargetAction(@NonNull String first, @NonNull BindTarget target) {
      return new BindAction(first, target);
   }

   public static ActionListener createBindTargetTagAction(@NonNull String first, @NonNull BindTarget target, @Nullable String tag) {
      return new BindAction(first, target, tag);
   }

   public static ActionHandler createBodyAction(JSONObject body) {
      return new CreateBodyAction(body);
   }

   public static ActionHandler createCreateFinishAction() {
      return new WeexRenderListener();
   }

   public static ActionHandler createRunnableAction(@NonNull Runnable runnable) {
      return new RunnableCallback(runnable);
   }

   public static ActionHandler createInvokeMethodAction(String ref, String method, JSONArray args) {
      return new InvokeMethodAction(ref, method, args);
   }

   public static ActionHandler createListAction(@NonNull WeexModule module, @NonNull JSONArray args, @NonNull MethodInvoker invoker) {
      return new ListAction(module, args, invoker);
   }

   public static ActionHandler createMoveElementAction(String ref, String parentRef, int index) {
      return new MoveElementAction(ref, parentRef, index);
   }

   public static ActionHandler createRefreshFinishAction() {
      return new RefreshFinishHandler();
   }

   public static ActionHandler createRemoveRuleAction(String value) {
      return new ReloadPageAction(value);
   }

   public static ActionHandler createRemoveElementAction(String ref) {
      return new RemoveElementAction(ref);
   }

   public static ActionHandler createRemoveEventAction(String ref, String event) {
      return new RemoveEventAction(ref, event);
   }

   public static ActionHandler createUpdateAttrsAction(String ref, JSONObject attrs) {
      return new UpdateAttrsAction(ref, attrs);
   }

   public static ActionHandler createUpdateFinishAction() {
      return new DomModuleCallback2();
   }

   /**
    * Only this method exposes the boolean flag; the updateStyle branch of createActionByName uses
    * the two-argument constructor instead.
    */
   public static ActionHandler createUpdateStyleAction(String ref, JSONObject style, boolean flag) {
      return new UpdateStyleAction(ref, style, flag);
   }
}
