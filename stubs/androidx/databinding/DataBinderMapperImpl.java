// Stand-in for androidx.databinding.DataBinderMapperImpl, the class the data-binding compiler
// generates into each app build (no Gradle build here generates it): the merged mapper that
// DataBindingUtil asks, holding the app module's mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.syneren.android.mdm.DataBinderMapperImpl());
    }
}
