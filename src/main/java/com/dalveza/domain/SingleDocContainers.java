/*
 * Builds the directory map for a single-document request: one SingleDirectory each for input,
 * staging and output. All three point at the request's input folder and differ only in type and in
 * the base location they inherit.
 */
package com.dalveza.domain;

import com.dalveza.dao.LocationDaoInterface;
import com.dalveza.domain.TO.BaseActivationRequest;
import com.dalveza.domain.TO.InstanceActivationRequest;
import com.dalveza.exception.LocationDoesNotExistException;
import com.dalveza.service.PropertiesUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleDocContainers extends Containers {

    public SingleDocContainers(InstanceActivationRequest request, LocationDaoInterface locationDao,
                               PropertiesUtility propUtils) throws IOException, LocationDoesNotExistException {
        super(request, locationDao, propUtils);
    }

    @Override
    protected Map<String, List<Directory>> buildDirectoryList(BaseActivationRequest request) {
        String containerFolderName = buildContainerFolderName(request.getName());
        return buildDirectoryListForSimpleDoc(request, containerFolderName);
    }

    private Map<String, List<Directory>> buildDirectoryListForSimpleDoc(BaseActivationRequest request,
                                                                        String containerFolderName) {
        Map<String, List<Directory>> dirMap = new HashMap<>();
        File inputDirPath = new File(request.getInputPath());
        // Only the input entry gets a top-level folder, which is the input folder itself; staging
        // and output pass null.
        Directory inputDir = new SingleDirectory(inputDirPath,
                DirectoryType.INPUT, baseInputLocation, request, containerFolderName, inputDirPath);
        Directory stageDir = new SingleDirectory(inputDirPath,
                DirectoryType.STAGING, baseStagingDirectory, request, containerFolderName, null);
        Directory outDir = new SingleDirectory(inputDirPath,
                DirectoryType.OUTPUT, baseOutputLocation, request, containerFolderName, null);

        // All three share the input path string as their key and are added in input, staging,
        // output order. Unlike the nested case, the key is not made absolute, so a relative input
        // path stays relative in the map.
        addToDirMap(dirMap, request.getInputPath(), inputDir);
        addToDirMap(dirMap, request.getInputPath(), stageDir);
        addToDirMap(dirMap, request.getInputPath(), outDir);
        return dirMap;
    }
}
