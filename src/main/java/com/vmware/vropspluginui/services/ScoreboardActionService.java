/*
 * Declares the operations a UI-facing service offers for reading capacity, inventory, license,
 * alert and vSAN data, plus setup calls such as fetching vCenter details and configuring a vrops
 * deployment. Every method returns its result as a String, and the cluster-scoped variants take a
 * cluster name to narrow the query.
 */
package com.vmware.vropspluginui.services;

public interface ScoreboardActionService {

    public String getCapacityDetails();

    public String getCapacityCpuDetails(String clusterName);

    public String getCapacityMemoryDetails(String clusterName);

    public String getCapacityStorageDetails(String clusterName);

    public String getInventoryScoreboardDetails();

    public String getLicenseDetails();

    public String getVCClusters();

    public String getVMContention(String vmuuid);

    public String getVCClusterAlerts(String clusterName);

    public String getAlertScoreboardDetails();

    /**
     * All five filters are Strings, so the show-all choice travels as text rather than as a
     * boolean, and callers must pass them in this exact order.
     */
    public String getAlertDetails(String resourceID, String sevority, String status,String showAll, String criticality);

    public String getVropsUrl();

    public String getVCIp();

    public String getServerGUID();

    /**
     * Even this yes-or-no check returns a String, so callers compare text instead of testing a
     * boolean.
     */
    public String Isceienabled();

    public String getOSDetails();

    public String getVSANAlerts();

    public String getVSANClusters();

    public String getVSANClusterStorage(String clusterName);

    public String getVSANClusterMemory(String clusterName);

    public String getVSANClusterAlerts(String clusterName);

    public String getVSANClusterCpu(String clusterName);

    public String getVSANClusterDisklatency(String clusterName);

    public String getVSANClusterDiskiops(String clusterName);
    
    public String getVsanDiskIops();
    
    public String getVsanClusterReadWriteLatency(String clusterName);

    public String getVSANClusterDiskthroughput(String clusterName);

    public String getVSANClusterDiskused(String clusterName);

    public String checkMobRegister();

    public String checkVsanLicenseValidity();

    public String getDashboard();

    /**
     * The host address and credentials come in as arguments for each call instead of being read
     * from stored configuration.
     */
    public String getVCDetails(String ipAddress, String username, String password);

    public String vropsDeploymentDetails(String vropsIp);

    public String configureVrops(String cloudAccountDetails);

    public String getStatus();

    public String getVmDetails();

    public String getDrsProps();

    public String getReclaimInfo();

    public String getVcRemainingCapacity();

    public String getVsanRemainingCapacity();

    public String getVsandedupInfo();

    public String getComponentLimitInfo();

    public String getClusterComponentLimitInfo(String clusterName);

    public String getclusterScoreboard(String clusterName);

    public String getClusterReclaimInfo(String clusterName);
    
    /**
     * This method takes a cluster ID, unlike the other cluster-scoped methods here, which take a
     * cluster name.
     */
    public String getVSANClusterScoreboard(String clusterId);
    
    /**
     * This is the vSAN counterpart of getAlertDetails and takes the same five filters in the same
     * order.
     */
    public String getVSANAlertDetails(String resourceID, String sevority, String status,String showAll, String criticality);
    
    public String updateTelemetryInfoInMob(String action);
    
    public String checkLicenseSuiteApi();      
    
}
