/*
 * Merges the kit and client modules' data-binding mappers, so one lookup consults both.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.welbefen.kit.DataBinderMapperImpl());
    addMapper(new com.welbefen.client.DataBinderMapperImpl());
  }
}
