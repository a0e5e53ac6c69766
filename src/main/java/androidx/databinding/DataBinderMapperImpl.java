package androidx.databinding;

/**
 * The app-level mapper DataBindingUtil loads by this name: it merges the app's mapper, which in
 * turn brings in the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.telreren.simple.DataBinderMapperImpl());
  }
}
