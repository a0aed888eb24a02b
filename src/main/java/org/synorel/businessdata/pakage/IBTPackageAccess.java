package org.synorel.businessdata.pakage;

/**
 * The interface for communication between a business track and an IBT package.
 *
 */
public interface IBTPackageAccess {



    /**
     * Method to remove the package specified by the given package id.  Assumes that the 
     * Package Id is valid, and pukes if null
     * 
     * @param packid String
     * @throws Exception
     */
    public void removePackage (String packid) throws Exception;


   


}
