package unnamed;

import org.jetbrains.annotations.NotNull;

public interface DataSource3 extends TypeValue {

    @NotNull
    KotlinType getSource();


}
