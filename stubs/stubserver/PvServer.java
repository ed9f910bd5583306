/*
 * Replaces the statistics server https://pv.sitehub.example (PvApi): POST /newInc counts each
 * traceId/traceKey pair that it is sent, in pv.json of the state folder ({traceId: {traceKey: n}}),
 * and answers the new count.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 统计服务器的替代：按traceId/traceKey计数
 */
class PvServer implements Servers.Replacement, HttpHandler {
    private File mCounts;

    @Override
    public void start(Servers servers) {
        mCounts = servers.state("pv.json");
        servers.handle(this, "pv.sitehub.example");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals("/newInc")) {
            Servers.sendError(ex, 404, "no such endpoint");
            return;
        }
        Map<String, List<String>> form = Servers.form(ex);
        String traceId = Servers.first(form, "traceId");
        String traceKey = Servers.first(form, "traceKey");
        if (traceId == null || traceKey == null) {
            Servers.sendError(ex, 400, "traceId and traceKey required");
            return;
        }
        JsonElement stored = Servers.readJson(mCounts);
        JsonObject counts = stored != null ? stored.getAsJsonObject() : new JsonObject();
        if (!counts.has(traceId)) {
            counts.add(traceId, new JsonObject());
        }
        JsonObject keys = counts.getAsJsonObject(traceId);
        int count = (keys.has(traceKey) ? keys.get(traceKey).getAsInt() : 0) + 1;
        keys.addProperty(traceKey, count);
        Servers.writeJson(mCounts, counts);
        Servers.sendData(ex, new JsonPrimitive(count));
    }
}
