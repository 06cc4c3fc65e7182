package mirror.android.content.pm;

import java.util.List;

/** android.content.pm.ParceledListSlice from API 18 on, built straight from a List. */
public class ParceledListSliceJBMR2 {
    public static RefConstructor<Object> ctor = RefConstructor.of("android.content.pm.ParceledListSlice", List.class);
}
