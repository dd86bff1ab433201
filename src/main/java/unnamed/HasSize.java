package unnamed;

/**
 * 提供接口，用于获得一个对象的空间尺寸
 */
public interface HasSize
{

  /**
   * 获得空间占用字节数
   */
  long getSize();

}
