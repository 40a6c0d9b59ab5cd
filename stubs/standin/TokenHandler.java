// Stand-in (own code) for the token service: POST getToken and the Sunburst token calls issue a token.
package standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TokenHandler implements StandInServer.Handler {

    private final Set<String> issued = ConcurrentHashMap.newKeySet();

    @Override
    public StandInServer.Reply answer(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, String body) {
        if (!method.equals("POST") || !body.trim().startsWith("{")) {
            return new StandInServer.Reply(400, "{\"error\":\"POST a JSON body\"}");
        }
        String token = UUID.randomUUID().toString();
        issued.add(token);
        return new StandInServer.Reply(200, "{\"result\":\"" + token + "\"}");
    }

    /** True for an "Authorization: Bearer <token>" header carrying a token issued here. */
    public boolean accepts(Map<String, List<String>> headers) {
        List<String> authorization = headers.get("Authorization");
        return authorization != null && !authorization.isEmpty()
                && authorization.get(0).startsWith("Bearer ")
                && issued.contains(authorization.get(0).substring(7));
    }

    public int issuedCount() {
        return issued.size();
    }
}
