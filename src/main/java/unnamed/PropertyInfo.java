/*
 * Describes one property of a class, built either from a field alone or from a setter, getter or
 * field with optional PropertyMeta settings. The second constructor works out the raw and generic
 * type, the read-only flag and whether a matching field exists. It then tries to replace type
 * variables and parameterized types with concrete arguments taken from the referencing type and
 * the superclass chain, using resolveType and PropertyTypes. Instances sort by a clamped order
 * value and then by name, and setValue writes through the method when one is present or through
 * the field otherwise.
 */
package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

@SuppressWarnings("unchecked")
public final class PropertyInfo
  implements Comparable
{
  /**
   * Never negative, because both constructors clamp it; compareOrder uses it as the primary sort
   * key.
   */
  private int order = 0;

  /** 属性名称 */
  public final String name;

  /** 类中声明位置 */
  public final Class<?> declaringClass;

  /** 类型 */
  public final Class<?> rawType;

  /** 范型类型 */
  public final Type genericType;

  /** set与get方法 */
  public final Method method;

  /** 字段 */
  public final Field field;

  /**
   * Stored exactly as passed in, not read from the field or method.
   */
  public final int modifiers;

  /** 是否来自enum对象 */
  public final boolean isEnumType;

  /** 主设置 */
  private final PropertyMeta primaryMeta;

  /** 辅助设置 */
  private final PropertyMeta fallbackMeta;

  /** 是否存在字段 */
  public final boolean hasField;

  /** 是否瞬时 */
  public final boolean isTransient;

  /** 是否只读取 */
  public final boolean isReadOnly;

  /** 名称hash值 */
  public final long nameHash;

  /** 描述 */
  public final String description;

  /** 别名 */
  public final String[] aliases;

  /**
   * 构造
   */
  public PropertyInfo(
          String name,
          Class<?> declaringClass,
          Class<?> rawType,
          Type genericType,
          Field field,
          int order,
          int modifiers)
  {
    // A negative order is clamped to 0, so orders -5 and 0 sort together and are then told apart
    // by name.
    this.order = (order < 0 ? 0 : order);
    this.name = name;
    this.declaringClass = declaringClass;
    this.rawType = rawType;
    this.genericType = genericType;
    this.method = null;
    this.field = field;
    this.modifiers = modifiers;
    // True only for real enums that do not implement IEnum.
    this.isEnumType = rawType.isEnum() && !IEnum.class.isAssignableFrom(rawType);
    this.primaryMeta = null;
    this.fallbackMeta = null;
    if (this.field != null) {
      final int fieldModifiers = this.field.getModifiers();
      this.hasField = true;
      this.isTransient = ((fieldModifiers & Modifier.TRANSIENT) != 0);
    }
    else {
      this.hasField = false;
      this.isTransient = false;
    }
    this.isReadOnly = false;
    // name属性
    // FNV-1a 64
    long hashCode64 = 0xcbf29ce484222325L;
    // Each char is XORed in before multiplying by the 64-bit FNV prime; long multiplication wraps
    // on overflow, so a given name always yields the same hash.
    for (int i = 0; i < name.length(); ++i)
      hashCode64 = (hashCode64 ^ name.charAt(i)) * 0x100000001b3L;
    this.nameHash = hashCode64;
    this.description = null;
    // An empty array rather than null, so callers can iterate aliases without a check.
    this.aliases = new String[0];
  }

  /**
   * 构造
   *
   * @param name
   *          名称，范围：<b>fields</b>|<b> get | set </b> + *
   * @param method
   *          set | get 方法
   * @param field
   *          成员字段
   * @param originType
   *          原类型
   * @param srcrefType
   *          原型与原类引用的关系
   * @param order
   *          用于排序
   * @param modifiers
   * @param fallback
   *          辅助设置
   * @param primary
   *          主设置
   */
  public PropertyInfo(
          String name,
          Method method,
          Field field,
          Class<?> originType,
          Type srcrefType,
          int order,
          int modifiers,
          PropertyMeta fallback,
          PropertyMeta primary)
  {
    // Same clamping as in the field-only constructor.
    this.order = (order < 0 ? 0 : order);
    this.name = name;
    this.method = method;
    this.field = field;
    this.fallbackMeta = fallback;
    this.primaryMeta = primary;
    this.modifiers = modifiers;
    PropertyMeta meta;
    // 登记文档信息
    meta = getMeta();
    String desc = null;
    if (meta != null) {
      desc = meta.description();
      // meta.description() is expected to be non-null here; a blank or whitespace-only description
      // is stored as null.
      desc = desc.trim().length() == 0 ? null : desc;
      this.aliases = meta.aliases();
    }
    else {
      this.aliases = new String[0];
    }
    this.description = desc;
    // 字段是否存在
    if (this.field != null) {
      /**
       * 以下提供二种方式来判断字段是否存在:<br>
       * 1、手动set,get方法,则字段仅被描述为对应结果,可能存在。<br>
       * 2、以set,get方法返回值为准。<br>
       */
      final int fieldModifiers = this.field.getModifiers();
      // Read the nested conditional as: no method gives true; a method with a public field gives
      // true only when the method's return type equals the field type; a method with a non-public
      // field gives false. A getter returning int with a public int field gives true, while a
      // setter with that field gives false, because its void return type is not int.
      this.hasField = method == null || (fieldModifiers & Modifier.PUBLIC) != 0
              ? method == null ? true
                      // 其返回值相同
                      : method.getReturnType() == this.field.getType() : false;
      this.isTransient = (fieldModifiers & Modifier.TRANSIENT) != 0;
    }
    else {
      this.hasField = false;
      this.isTransient = false;
    }
    // name属性
    // FNV-1a 64
    long hashCode64 = 0xcbf29ce484222325L;
    // Same hashing as the field-only constructor, so a name hashes alike whichever constructor
    // builds it.
    for (int i = 0; i < name.length(); ++i)
      hashCode64 = (hashCode64 ^ name.charAt(i)) * 0x100000001b3L;
    this.nameHash = hashCode64;
    // 提取类型、范型、只读能力
    final Class<?> rawType;
    final Type genericType;
    // A method with exactly one parameter is treated as a setter and its parameter type is the
    // property type; any other method is treated as a getter and its return type is used.
    if (method != null) {
      final Class<?>[] EMPTY = method.getParameterTypes();
      if (EMPTY.length == 1) {
        this.isReadOnly = false;
        // 设置函数
        rawType = EMPTY[0];
        // For Class, String and primitives the raw class serves as the generic type, with no
        // generic lookup.
        if (rawType == Class.class || rawType == String.class || rawType.isPrimitive())
          genericType = rawType;
        else
          genericType = method.getGenericParameterTypes()[0];
      }
      else {
        this.isReadOnly = true;
        // 读取函数
        rawType = method.getReturnType();
        // A Class return type is kept as the raw Class, so a getter of Class<Foo> yields
        // Class.class.
        if (rawType == Class.class)
          genericType = rawType;
        else
          genericType = method.getGenericReturnType();
      }
      this.declaringClass = method.getDeclaringClass();
    }
    else {
      // 字段
      rawType = field.getType();
      if (rawType.isPrimitive() || rawType == String.class || rawType.isEnum())
        genericType = rawType;
      else
        genericType = this.field.getGenericType();
      this.declaringClass = field.getDeclaringClass();
      // A field-backed property is read-only exactly when the field is final.
      this.isReadOnly = Modifier.isFinal(field.getModifiers());
    }

    // An erased type variable is resolved by walking from originType up to the declaring class.
    // For class B extends A<String> with a field T in A and originType B: the superclass of B is
    // A<String>, so actualType becomes [String]; the walk then stops at A, and T is found at index
    // 0 of A's parameters, giving String.
    if (originType != null && rawType == Object.class
            && genericType instanceof TypeVariable)
    {
      TypeVariable typeVariable = (TypeVariable) genericType;
      Type[] actualType = null;
      // The starting arguments come from srcrefType when it is parameterized; otherwise actualType
      // starts as null.
      if (srcrefType instanceof ParameterizedType) {
        actualType = ((ParameterizedType) srcrefType).getActualTypeArguments();
      }

      Class<?> currentClass = originType;
      // At each parameterized superclass, the superclass's type arguments are passed to
      // PropertyTypes.resolveTypeArguments with this class's parameters and the current
      // actualType, and they become actualType for the next level up.
      while (currentClass != null && currentClass != Object.class && currentClass != declaringClass) {
        final Type superType = currentClass.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
          final Type[] superTypeArgs = ((ParameterizedType) superType).getActualTypeArguments();
          final TypeVariable<?>[] parameters = currentClass.getTypeParameters();
          PropertyTypes.resolveTypeArguments(superTypeArgs, parameters, actualType);
          actualType = superTypeArgs;
        }
        currentClass = currentClass.getSuperclass();
      }
      Type result = null;
      if (actualType != null) {
        // The labelled block lets the first matching type parameter end the search at once.
        fillTypeArguments: {
          final TypeVariable<?>[] typeParams = declaringClass.getTypeParameters();
          for (int i = 0, len = typeParams.length; i < len; ++i) {
            if (typeVariable.equals(typeParams[i])) {
              result = actualType[i];
              break fillTypeArguments;
            }
          }
        }
      }
      // A resolved variable sets all three type fields and returns, so the resolveType step below
      // is skipped.
      if (result != null) {
        this.rawType = PropertyTypes.getRawClass(result);
        this.genericType = result;
        this.isEnumType = this.rawType.isEnum() && !IEnum.class.isAssignableFrom(this.rawType);
        return;
      }
    }

    // Any generic type that is not a plain Class goes through resolveType; a null srcrefType falls
    // back to originType itself as the reference.
    if (!(genericType instanceof Class<?>))
    {
      Type newGenericType = resolveType(originType, srcrefType == null ? originType : srcrefType, genericType);
      // resolveType returns the very same object when nothing could be resolved, so an identity
      // check detects a change.
      if (newGenericType != genericType) {
        Class<?> newRawType = rawType;
        // Only parameterized or Class results give a new raw type; any other Type kind keeps the
        // previous raw type.
        if (newGenericType instanceof ParameterizedType) {
          newRawType = PropertyTypes.getRawClass(newGenericType);
        }
        else if (newGenericType instanceof Class<?>) {
          newRawType = PropertyTypes.getRawClass(newGenericType);
        }
        // 用泛型替换类型
        this.rawType = newRawType;
        this.genericType = newGenericType;
        // Array types are never treated as enums.
        this.isEnumType = !newRawType.isArray() && newRawType.isEnum() && !IEnum.class.isAssignableFrom(newRawType);
        return;
      }
    }

    // Reached when no resolution applied: the types found above are kept unchanged.
    this.rawType = rawType;
    this.genericType = genericType;
    this.isEnumType = !rawType.isArray() && rawType.isEnum() && !IEnum.class.isAssignableFrom(rawType);
  }

  /**
   * 解析泛型类型
   *
   * @param targetType
   *          承载类
   * @param srcrefType
   *          承载类的引用类型
   * @param originType
   *          待解析的类型
   * @return 解析后的类型，无法解析时返回originType
   */
  public static Type resolveType(
          Class<?> targetType,
          Type srcrefType,
          Type originType)
  {
    // Without a target class or a reference type nothing can be resolved, so the input is returned
    // as is.
    if (targetType == null || srcrefType == null) return originType;
    // For a generic array the component is resolved recursively; if it changed, the result is the
    // array class of its raw type, so T[] with T bound to String gives String[].class.
    if (originType instanceof GenericArrayType) {
      final Type cp = ((GenericArrayType) originType).getGenericComponentType();
      final Type newcp = resolveType(targetType, srcrefType, cp);
      if (cp != newcp) {
        return Array.newInstance(PropertyTypes.getRawClass(newcp), 0).getClass();
      }
    }
    else {
      // 只对泛型类型进行处理
      if (!PropertyTypes.isGenericType(srcrefType)) return originType;
      // A type variable is matched by name against the parameters of srcrefType's raw class, and
      // the argument at the same index is returned; with Map<String, Integer> as the reference, V
      // resolves to Integer. No match falls through and returns the input.
      if (originType instanceof TypeVariable<?>) {
        // 普通类型，id,key,xx<T>...
        final ParameterizedType currentPt = (ParameterizedType) PropertyTypes.toParameterizedType(srcrefType);
        // 当前类
        final Class<?> currentGe = PropertyTypes.getRawClass(currentPt);
        final TypeVariable<?> tv = (TypeVariable<?>) originType;
        for (int i = 0; i < currentGe.getTypeParameters().length; i++) {
          if (currentGe.getTypeParameters()[i].getName().equals(tv.getName())) {
            return currentPt.getActualTypeArguments()[i];
          }
        }
      }
    }

    // A parameterized type has any of its arguments that are type variables replaced by matching
    // arguments of a parent type.
    if (originType instanceof ParameterizedType) {
      final ParameterizedType type = (ParameterizedType) originType;
      // 提取参数类型
      final Type[] rawTypeArgs = type.getActualTypeArguments();
      boolean changed = false;
      // 缓存父类参数
      Type[] parentActualTypeArguments = null;
      final TypeVariable<?>[] rawParentParams;
      final Class<?> parrent;
      ParameterizedType parentType;
      // The parent is srcrefType itself when it is parameterized, paired with targetType's
      // parameters; otherwise targetType's generic superclass with the superclass's parameters;
      // otherwise there is none and the loop below does not run.
      if (srcrefType instanceof ParameterizedType) {
        parrent = targetType;
        parentType = (ParameterizedType) srcrefType;
        parentActualTypeArguments = parentType.getActualTypeArguments();
        rawParentParams = parrent.getTypeParameters();
      }
      else if (targetType.getGenericSuperclass() instanceof ParameterizedType)
      {
        // 通过superclass获取父类
        parentType = (ParameterizedType) targetType.getGenericSuperclass();
        parrent = targetType.getSuperclass();
        rawParentParams = parrent.getTypeParameters();
      }
      else {
        rawParentParams = null;
        parrent = null;
        parentType = null;
      }
      // Each variable argument is matched by name to the parent's parameters and replaced by the
      // parent's actual argument at that index; List<T> with a parent of Box<Long> becomes
      // List<Long>.
      for (int i = 0; i < rawTypeArgs.length && parentType != null; i++) {
        Type typeArc = rawTypeArgs[i];// 原始参数类型
        if (typeArc instanceof TypeVariable<?>) {
          TypeVariable<?> tv = (TypeVariable<?>) typeArc;
          for (int ci = 0; ci < rawParentParams.length; ci++) {
            if (rawParentParams[ci].getName().equals(tv.getName())) {
              changed = true;
              if (parentActualTypeArguments == null) {
                parentActualTypeArguments = parentType.getActualTypeArguments();
              }
              rawTypeArgs[i] = parentActualTypeArguments[ci];
            }
          }
        }
      }

      // 当前类声明类型
      if (changed)
        return new com.alibaba.fastjson.util.ParameterizedTypeImpl(
                rawTypeArgs,
                type.getOwnerType(),
                type.getRawType());
    }
    // Returning the input object unchanged is what lets callers detect that no resolution
    // happened.
    return originType;
  }

  /**
   * 比较排序位置（order）
   */
  public final int compareOrder(
          PropertyInfo ty)
  {
    // Lower order sorts first and equal orders fall back to String.compareTo on names: order 1 "b"
    // comes before order 2 "a", and with equal orders "a" comes before "b".
    if (this.order < ty.order) return -1;
    if (this.order > ty.order) return 1;
    return this.name.compareTo(ty.name);
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public final int compareTo(
          Object o)
  {
    // The argument is cast to PropertyInfo, so comparing with any other type throws
    // ClassCastException.
    return this.compareOrder((PropertyInfo) o);
  }

  /**
   * 返回一个字段设置
   */
  public final PropertyMeta getMeta()
  {
    return primaryMeta != null ? primaryMeta : fallbackMeta;
  }

  /**
   * 设置属性值，存在方法时通过方法设置，否则直接设置字段
   */
  public final void setValue(Object owner, Object value)
          throws IllegalAccessException, InvocationTargetException
  {
    // When a method is present it is invoked with exactly one argument, so this path expects the
    // setter form of the method.
    if (method != null)
      method.invoke(owner, value);
    else
      field.set(owner, value);
  }

  /**
   * 判断排序位置与名称是否都相同
   */
  public final boolean isSameKey(
          PropertyInfo ty)
  {
    // Two properties count as the same key when order and name match; declaring class and type are
    // not compared.
    if (ty == this) return true;
    return this.compareOrder(ty) == 0;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString()
  {
    // Only the name is returned, so properties of different classes with the same name print
    // alike.
    return this.name;
  }

}
