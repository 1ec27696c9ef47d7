package rich;

import android.app.Application;

import com.quatatec.statistic.NiuDataAPI;

/**
 * Starts the analytics SDK, whose device UUID AppContext.getUuid reads.
 */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    private AppInitializer() {
    }

    public void init(Application application) {
        NiuDataAPI.init(application);
    }
}
