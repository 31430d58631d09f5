package app.themis.cn;

import app.themis.ApResponse;
import app.themis.ThemisNetworkResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The Themis server's answer for one cellular network.
 */
public class CnResponse {
    public final ApResponse.Source source;
    public final List<ThemisNetworkResponse> networkResponses;

    public CnResponse(List<ThemisNetworkResponse> networkResponses, ApResponse.Source source) {
        this.networkResponses = networkResponses != null ? networkResponses : new ArrayList<ThemisNetworkResponse>();
        this.source = source;
    }

    /**
     * A copy marked with the given source; the list is copied, the entries shared.
     */
    public CnResponse clone(ApResponse.Source source) {
        return new CnResponse(new ArrayList<ThemisNetworkResponse>(networkResponses), source);
    }
}
