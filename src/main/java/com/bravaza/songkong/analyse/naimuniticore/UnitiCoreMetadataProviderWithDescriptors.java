package com.bravaza.songkong.analyse.naimuniticore;

/**
 * Interface for anything that has Descriptors
 */
public interface UnitiCoreMetadataProviderWithDescriptors
{
    /**
     * isClassical treats a null return as not classical.
     */
    public UnitiCoreDescriptors[] getDescriptors();
}
