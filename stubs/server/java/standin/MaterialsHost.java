/*
 * Stand-in for the game's materials host (https://materials.example): serves
 * /activities/material/prod/<appId>/boardMaterialConfig.json and serverBoardMaterialConfig.json
 * from stubs/server/materials/<appId>/; anything else, or a missing file, is a 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MaterialsHost implements HttpHandler {

    private static final Pattern PATH = Pattern.compile(
            "/activities/material/prod/([\\w-]+)/(boardMaterialConfig|serverBoardMaterialConfig)\\.json");

    private final File dir;

    MaterialsHost(File dir) {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            File file = m.matches() ? new File(dir, m.group(1) + "/" + m.group(2) + ".json") : null;
            boolean found = file != null && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", found ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            ex.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
