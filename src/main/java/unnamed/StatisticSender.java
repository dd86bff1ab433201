/*
 * Sends a statistics message as an explicit service intent whose action and package come from
 * StatisticsConfig. It carries the caller's package name, the data as messageID and a fixed type
 * code. Any exception is logged rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Statistic Event Sender.
 *
 */
public class StatisticSender {
    private final static String TYPE_KEY = "type";

    public void reportMessage(Context context, String data) {
        try {
            Intent tosend = new Intent();

            tosend.setAction(StatisticsConfig.getInstance()
                    .getServiceAction(context));
            tosend.setPackage(StatisticsConfig.getInstance()
                    .getServicePackage(context));
            tosend.putExtra("appPackage", context.getPackageName());
            tosend.putExtra("messageID", data);

            tosend.putExtra(TYPE_KEY, 12312);
            context.startService(tosend);
        } catch (Exception e) {
            Logger4.logError("statisticMessage--Exception" + e.getMessage());
        }
    }
}
