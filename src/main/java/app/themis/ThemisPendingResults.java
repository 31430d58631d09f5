/*
 * Collects one query's AP and CN requests still pending and the requests and responses that
 * succeeded, with the query's location, timing and Kronos state. Callers append to the pending and
 * succeeded lists as results arrive, then read them through getters that return the live lists.
 * clone shares the pending lists with the original but copies every succeeded entry.
 */
package app.themis;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import app.themis.cn.CnRequest;
import app.themis.cn.CnResponse;
import app.themis.kronos.KronosState;

/**
 * A grouping of the {@link ApRequest}s
 */
public class ThemisPendingResults {

    private Location location = null;
    
    private long dnsQueryTime = 0;
    private long queryStartTime = 0;
    private long queryEndTime = 0;

    /**
     * Pending lists may be replaced wholesale by the setters, and the same list objects may be
     * shared with clones.
     */
    private ArrayList<ApRequest> pendingApRequests = new ArrayList<ApRequest>();
    private ArrayList<CnRequest> pendingCnRequests = new ArrayList<CnRequest>();
    
    private SucceededLists succeeded = new SucceededLists();

    /**
     * Defaults to KronosState.use until setKronosState changes it.
     */
    private KronosState kronosState = KronosState.use;

    public void appendToPendingList(ArrayList<ApRequest> apList, ArrayList<CnRequest> cnList) {
        // Null arguments are skipped, so either kind of request can be appended alone.
        if (apList != null) {
            this.pendingApRequests.addAll(apList);
        }
        
        if (cnList != null) {
        	this.pendingCnRequests.addAll(cnList);
        }
    }

    /**
     * All four lists must be non-null, since ArrayList.addAll throws on null.
     */
    public void appendToSucceededList(List<ApRequest> requests, List<ApResponse> apResponses, List<CnRequest> cnRequests, List<CnResponse> cnResponses) {
        this.succeeded.apRequests.addAll(requests);
        this.succeeded.apResponses.addAll(apResponses);
        this.succeeded.cnRequests.addAll(cnRequests);
        this.succeeded.cnResponses.addAll(cnResponses);
    }

    @Override
    public ThemisPendingResults clone() {
        ThemisPendingResults dup = new ThemisPendingResults();
        
        dup.dnsQueryTime = this.dnsQueryTime;
        dup.kronosState = this.kronosState;
        dup.location = this.location;
        // The pending lists are shared, not copied, so adding to or removing from them in the
        // clone also changes the original.
        dup.pendingApRequests = this.pendingApRequests;
        dup.pendingCnRequests = this.pendingCnRequests;
        dup.queryEndTime = this.queryEndTime;
        dup.queryStartTime = this.queryStartTime;

        // AP entries are cloned without a null check, while the CN loops below skip null entries.
        for (ApRequest ar : this.succeeded.apRequests) {
            dup.succeeded.apRequests.add(ar.clone());
        }

        for (ApResponse ap : this.succeeded.apResponses) {
            ApResponse clone = ((ApResponse) ap).clone(((ApResponse) ap).getSource());
            dup.succeeded.apResponses.add(clone);
        }
        

        for (CnRequest ar : this.succeeded.cnRequests) {
            if (ar != null) {
            	dup.succeeded.cnRequests.add(new CnRequest(ar.clone()));
            }
        }

        for (CnResponse cn : this.succeeded.cnResponses) {
            if (cn != null) {
            	dup.succeeded.cnResponses.add(cn.clone(cn.source)); 
            }
        }
        
        return dup;
    }

    public long getDnsQueryTime() {
        return this.dnsQueryTime;
    }

    public KronosState getKronosState() {
        return this.kronosState;
    }

    public Location getLocation() {
        return this.location;
    }

    /**
     * Returns the live list; changes made by the caller alter this object's state.
     */
    public ArrayList<ApRequest> getPendingAPRequestList() {
        return this.pendingApRequests;
    }

    public String getPendingAPRequestListString() {
        return ApRequest.getLogString(this.pendingApRequests);
    }

    public ArrayList<CnRequest> getPendingCNRequestList() {
        return this.pendingCnRequests;
    }

    public long getQueryEndTime() {
        return this.queryEndTime;
    }

    public long getQueryStartTime() {
        return this.queryStartTime;
    }

    public ArrayList<ApRequest> getSucceededAPRequestList() {
        return this.succeeded.apRequests;
    }

    public ArrayList<ApResponse> getSucceededAPResponseList() {
        return this.succeeded.apResponses;
    }
    
    public ArrayList<CnRequest> getSucceededCNRequestList() {
        return this.succeeded.cnRequests;
    }
    
    public ArrayList<CnResponse> getSucceededCNResponseList() {
        return this.succeeded.cnResponses;
    }

    public boolean hasSuccessfulCNResponses() {
        return this.succeeded.cnResponses.size() > 0;
    }

    /**
     * Counts only AP responses; CN responses are checked separately by hasSuccessfulCNResponses.
     */
    public boolean hasSuccessfulResponses() {
        return this.succeeded.apResponses.size() > 0;
    }

    public boolean isAnyPending() {
        return pendingApRequests.size() > 0 || pendingCnRequests.size() > 0;
    }

    public void setDnsQueryTime(long dnsQueryTime) {
        this.dnsQueryTime = dnsQueryTime;
    }

    public void setKronosState(KronosState kronosState) {
        this.kronosState = kronosState;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPendingAPRequestList(ArrayList<ApRequest> pendingApRequests) {
        this.pendingApRequests = pendingApRequests;
    }

    public void setPendingCNRequestList(ArrayList<CnRequest> pendingCnRequests) {
        this.pendingCnRequests = pendingCnRequests;
    }

    public void setQueryEndTime(long queryEndTime) {
        this.queryEndTime = queryEndTime;
    }

    public void setQueryStartTime(long queryStartTime) {
        this.queryStartTime = queryStartTime;
    }

    /**
     * Holds the four succeeded lists, created empty at construction so appends never meet a null
     * list.
     */
    private class SucceededLists {
        private ArrayList<ApRequest> apRequests;
        private ArrayList<ApResponse> apResponses;
        
        private ArrayList<CnRequest> cnRequests;
        private ArrayList<CnResponse> cnResponses;

        private SucceededLists() {
            this.apRequests = new ArrayList<ApRequest>();
            this.apResponses = new ArrayList<ApResponse>();
            this.cnRequests = new ArrayList<CnRequest>();
            this.cnResponses = new ArrayList<CnResponse>();
        }
    }


}
