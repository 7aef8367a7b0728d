/*
 * Creates, edits, soft-deletes, lists and shows materials for the logged-in user's merchant and
 * corp, converts voice materials through the media service, and sweeps stored materials to update
 * their validity flag. Write paths read the current user from LoginUtils, stamp bizId, corpId and
 * operator id onto the row, and keep the material-group relation in step inside the same
 * transaction. A material's content column holds a JSON MaterialContentDto with url, url2, url3
 * and duration slots, and buildMaterial copies url3 into the row's url column. Detail and
 * transcode look a row up through validate, which rejects missing or soft-deleted ids; edit and
 * delete also do so and then check permission against the row's last updater.
 */
package com.syrizo.wework.material.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.common.utils.MD5Utils;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.wework.dal.material.dto.MaterialListReq;
import com.syrizo.wework.dal.material.entity.Material;
import com.syrizo.wework.dal.material.entity.MaterialFile;
import com.syrizo.wework.dal.material.mapper.MaterialFileMapper;
import com.syrizo.wework.dal.material.mapper.MaterialGroupRelationMapper;
import com.syrizo.wework.dal.material.mapper.MaterialMapper;
import com.syrizo.wework.dto.common.dto.SimpleUserInfoDto;
import com.syrizo.wework.dto.common.enums.IsDelete;
import com.syrizo.wework.dto.common.enums.MaterialSource;
import com.syrizo.wework.dto.common.enums.MaterialType;
import com.syrizo.wework.material.dto.MaterialContentDto;
import com.syrizo.wework.material.dto.req.AddCommonMaterialReq;
import com.syrizo.wework.material.dto.req.BatchAddMaterialReq;
import com.syrizo.wework.material.dto.req.MaterialIdReq;
import com.syrizo.wework.material.dto.req.MaterialReq;
import com.syrizo.wework.material.dto.req.MaterialTranscodeReq;
import com.syrizo.wework.material.dto.resp.BatchAddMaterialResp;
import com.syrizo.wework.material.dto.resp.MaterialCheckResp;
import com.syrizo.wework.material.dto.resp.MaterialDetailResp;
import com.syrizo.wework.material.dto.resp.SimpleMaterialGroupDto;
import com.syrizo.wework.material.dto.resp.SimpleMaterialRespDto;
import com.syrizo.wework.material.dto.resp.TranscodeMaterialResp;
import com.syrizo.wework.material.enums.MaterialFileLimit;
import com.syrizo.wework.material.service.CommonMaterialService;
import com.syrizo.wework.material.service.MaterialGroupService;
import com.syrizo.wework.material.service.NormalMaterialService;
import com.syrizo.wework.material.service.SopMaterialService;
import com.syrizo.wework.material.utils.UrlUtil;
import com.syrizo.wework.media.MediaOpService;
import com.syrizo.wework.media.dto.TranscodeMediaInfoDto;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;

@Service
public class NormalMaterialServiceImpl implements NormalMaterialService {

    private static final Logger log = LoggerFactory.getLogger(NormalMaterialServiceImpl.class);

    @Autowired
    private MaterialMapper materialMapper;

    @Autowired
    private MaterialFileMapper materialFileMapper;

    @Autowired
    private MaterialGroupRelationMapper materialGroupRelationMapper;

    @Autowired
    private MediaOpService mediaOpService;

    @Autowired
    private CommonMaterialService commonMaterialService;

    @Autowired
    private SopMaterialService sopMaterialService;

    @Autowired
    private MaterialGroupService materialGroupService;

    /**
     * Checks the login, merchant id and corp id, validates the request and checks the target group
     * before writing anything, so a bad group aborts with no row inserted. The insert must come
     * before buildMaterialGroup because the relation is keyed on material.getId() after
     * insertSelective. Any exception rolls back both the material row and the group relation.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addMaterial(AddCommonMaterialReq addReq) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("add material with params={}, operatorId={}", addReq, currentUser.getId());
        addReq.validate();

        materialGroupService.checkGroup(addReq.getGroupId());

        Material material = buildMaterial(addReq.to(), addReq.getTitle(), addReq.getType(), MaterialSource.OTHER.getCode());
        materialMapper.insertSelective(material);

        materialGroupService.buildMaterialGroup(material.getId(), addReq.getGroupId());


        return material.getId();
    }

    /**
     * Batch creation is all-or-nothing: every URL must match a stored MaterialFile by its MD5,
     * otherwise nothing is inserted and the response is marked invalid.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BatchAddMaterialResp batchAddMaterial(BatchAddMaterialReq req){
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("batch add material with params={}, operatorId={}", req, currentUser.getId());
        req.validate();
        materialGroupService.checkGroup(req.getGroupId());

        BatchAddMaterialResp resp = new BatchAddMaterialResp();
        boolean isValid = true;
        List<MaterialCheckResp> results = Lists.newArrayList();
        List<Material> materials = Lists.newArrayList();

        // MD5Encode8 is applied to each request URL here and again in the loop below, so lookup
        // keys and map keys are computed the same way.
        List<String> urlMd5List = req.getMaterials().stream()
                .map(materialReq -> MD5Utils.MD5Encode8(materialReq.getUrl()))
                .collect(Collectors.toList());
        log.info("query material file with urlMd5List={}", urlMd5List);
        List<MaterialFile> fileList = materialFileMapper.getListByUrlMd5(urlMd5List);

        // When no file matches at all, each requested URL gets an error entry and the method
        // returns before any insert.
        if(CollectionUtils.isEmpty(fileList)){
            isValid = false;
            for (MaterialReq mat : req.getMaterials()) {
                String url = mat.getUrl();
                results.add(new MaterialCheckResp(null, url, "链接对应的文件不存在"));
            }
            resp.setIsValid(isValid);
            resp.setMaterials(results);
            return resp;
        }

        // Collectors.toMap throws IllegalStateException if two returned files share the same
        // urlMd5, so the mapper result is expected to hold one file per MD5.
        Map<String, MaterialFile> fileMap = fileList.stream().collect(Collectors.toMap(MaterialFile::getUrlMd5, it -> it));

        // Builds a Material per request URL; a URL with no stored file clears isValid and adds an
        // error entry, while matched ones only queue a Material.
        for (MaterialReq mat : req.getMaterials()) {
            String url = mat.getUrl();
            String urlMd5 = MD5Utils.MD5Encode8(url);
            MaterialFile file = fileMap.get(urlMd5);
            if(Objects.isNull(file)){
                isValid = false;
                results.add(new MaterialCheckResp(null, url, "链接对应的文件不存在"));
                continue;
            }
            // The stored file supplies the transcoded URL (url) and preview URL (url2), the
            // caller's URL goes in url3, and buildMaterial then uses url3 as the row's url.
            MaterialContentDto dto = new MaterialContentDto();
            dto.setUrl(file.getTranscodeUrl());
            dto.setUrl2(file.getPreviewUrl());
            dto.setUrl3(mat.getUrl());
            dto.setDuration(file.getDuration());
            Material material = buildMaterial(dto, mat.getTitle(), req.getType(), MaterialSource.OTHER.getCode());
            materials.add(material);
        }

        // If any URL was missing, results holds only the error entries and the queued materials
        // are dropped without being inserted. For example, three URLs with one unmatched returns
        // one error entry and writes nothing.
        if(!isValid){
            resp.setIsValid(isValid);
            resp.setMaterials(results);
            return resp;
        }

        // Group relations are built from the ids read off the materials after batchInsert, and the
        // success entries below read the same ids, each with an empty message.
        if(CollectionUtils.isNotEmpty(materials)){
            materialMapper.batchInsert(materials);
            List<Long> matIds = materials.stream().map(Material::getId).collect(Collectors.toList());
            materialGroupService.batchBuildMaterialGroup(matIds, req.getGroupId());
        }
        for (Material mat : materials) {
            results.add(new MaterialCheckResp(mat.getId(), mat.getUrl(), ""));
        }
        resp.setIsValid(isValid);
        resp.setMaterials(results);
        return resp;
    }

    /**
     * Chooses post-processing by type: VOICE rows go through transcodeToMp3, VIDEO rows get a
     * cover only when the URL extension is mp4 in any letter case. Null materials or blank URLs do
     * nothing.
     */
    private void transcodeMaterialIfNecessary(Material material) {
        if (Objects.isNull(material) || StringUtils.isBlank(material.getUrl())) {
            return;
        }
        if (valid(material, MaterialType.VOICE.getCode())) {
            transcodeToMp3(material);
        }
        if (valid(material, MaterialType.VIDEO.getCode())) {
            String extension = FilenameUtils.getExtension(material.getUrl());
            if(extension.equalsIgnoreCase("mp4")){
                getCover(material);
            }
        }
    }

    /**
     * Failures from the media service or the database update are caught and logged, so a missing
     * cover never propagates to the caller. On success the content is rewritten with an empty
     * transcode URL, the cover in url2 and duration 0.
     */
    private void getCover(Material material){
        String url = material.getUrl();
        try {
            if (StringUtils.isNotBlank(url)) {
                String cover = mediaOpService.getCover(url);
                if (StringUtils.isNotBlank(cover)) {
                    update(material, url, "", cover, 0L);
                }
            }

        } catch (Exception e) {
            log.error("get mp4 cover fail",e);
        }
    }

    /**
     * Returns null when the URL is blank, the media service returns nothing or a blank extra URL,
     * or any exception occurs; only a usable result is written back through update and returned.
     */
    private TranscodeMediaInfoDto transcodeToMp3(Material material) {
        String url = material.getUrl();
        try {
            if (!StringUtils.isNotBlank(url)) {
                return null;
            }
            TranscodeMediaInfoDto mp3 = mediaOpService.downloadAndTransToSilkAndMp3(url);
            if (!Objects.nonNull(mp3) || !StringUtils.isNotBlank(mp3.getExtraUrl())) {
                return null;
            }
            update(material, url, mp3.getTranscodeUrl(), mp3.getExtraUrl(), mp3.getDuration());
            return mp3;
        } catch (Exception e) {
            log.error("transcode voice to mp3 fail", e);
        }
        return null;
    }


    /**
     * Writes back only id, url and content: the existing content JSON is parsed when present so
     * its other fields survive, then url, url2, url3 and duration are overwritten. Parse or update
     * errors become a BusinessException, which rolls back an enclosing transaction.
     */
    private void update(Material material, String url, String transUrl, String prevUrl, Long duration) {

        Material mat = new Material();
        mat.setId(material.getId());
        mat.setUrl(url);

        String content = material.getContent();
        MaterialContentDto dto = new MaterialContentDto();
        try {
            if (StringUtils.isNotBlank(content)) {
                dto = JacksonUtil.str2Obj(content, MaterialContentDto.class);
            }
            dto.setUrl(transUrl);
            dto.setUrl2(prevUrl);
            dto.setUrl3(url);
            dto.setDuration(duration);
            content = JacksonUtil.obj2Str(dto);
            mat.setContent(content);

            materialMapper.updateByPrimaryKeySelective(mat);
        } catch (Exception e) {
            log.error("update table material failed", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "转码后更新数据库失败");
        }
    }

    /**
     * Null-tolerant type match: a null material or type gives false, and Integer.equals also gives
     * false when the material's type is null.
     */
    private boolean valid(Material material, Integer type) {
        if (Objects.isNull(material) || Objects.isNull(type)) {
            return false;
        }
        return type.equals(material.getType());
    }


    /**
     * Only the material's own merchant and corp may read it; a mismatch on either fails the
     * precondition.
     */
    @Override
    public MaterialDetailResp detail(Long materialId) {
        log.info("get material detail with materialId={}", materialId);
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        Material material = validate(materialId);
        Preconditions.checkArgument(Objects.equals(bizId, material.getBizId())
                && Objects.equals(corpId, material.getCorpId()), "没有权限操作该素材");

        MaterialDetailResp resp = new MaterialDetailResp();
        resp.setId(materialId);

        // Groups come back as id-to-name pairs, and the group id -1 is shown with a fixed label
        // instead of its stored name.
        Map<Long, String> groupMap = materialGroupRelationMapper.queryGroupInfoByMatId(materialId, bizId, corpId);
        List<SimpleMaterialGroupDto> groupDtoList = Lists.newArrayList();
        resp.setGroups(groupDtoList);
        if (MapUtils.isNotEmpty(groupMap)) {
            groupMap.forEach((key, value) -> {
                SimpleMaterialGroupDto groupDto = new SimpleMaterialGroupDto();

                groupDto.setId(key);
                if (key.longValue() == -1) {
                    groupDto.setName("未分组");
                } else {
                    groupDto.setName(value);
                }
                groupDtoList.add(groupDto);
            });
        }

        // An SOP material is a container, so its entries are the children from SopMaterialService;
        // any other type yields a single entry built from its own content.
        List<SimpleMaterialRespDto> list = Lists.newArrayList();
        if (material.getType().equals(MaterialType.SOP.getCode())) {
            list.addAll(sopMaterialService.childList(materialId));
        } else {
            SimpleMaterialRespDto materialListResp = build(material);
            list.add(materialListResp);
        }
        resp.setMaterials(list);
        return resp;
    }


    /**
     * Takes either an id or a URL. With an id, only a stored VOICE material is converted, and the
     * result is written back to that row. With only a URL, conversion runs when MaterialFileLimit
     * accepts the extension for wework_voice, and nothing is persisted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public TranscodeMaterialResp transcode(MaterialTranscodeReq req) {
        log.info("transcode material with param={}", req);
        req.validate();
        TranscodeMediaInfoDto mp3 = null;
        if (Objects.nonNull(req.getId())) {
            Material material = validate(req.getId());
            if (valid(material, MaterialType.VOICE.getCode())) {
                mp3 = transcodeToMp3(material);
            }
        } else {
            String extension = FilenameUtils.getExtension(req.getUrl());
            if (MaterialFileLimit.checkFormat(MaterialFileLimit.wework_voice, extension)) {
                mp3 = mediaOpService.downloadAndTransToSilkAndMp3(req.getUrl());
            }
        }
        // Success needs a result with a non-blank extra URL and a non-null duration; every other
        // outcome, including a non-voice material, ends in the PARAM_ERROR exception.
        if (Objects.nonNull(mp3) && StringUtils.isNotBlank(mp3.getExtraUrl()) && Objects.nonNull(mp3.getDuration())) {
            return TranscodeMaterialResp.of(req.getId(), req.getUrl(), mp3.getExtraUrl(), mp3.getDuration());
        }
        throw new BusinessException(CommonErrorCode.PARAM_ERROR, "转换失败");
    }

    /**
     * Permission is decided by CommonMaterialService from the current user and the material's last
     * updater, not its creator.
     */
    private void checkPermission(CurrentUserInfo currentUser, Material material) {
        boolean flag = commonMaterialService.checkPermission(currentUser, material.getUpdateBy());
        Preconditions.checkArgument(flag, "没有权限操作该素材");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modMaterial(AddCommonMaterialReq modReq) {

        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("mod material with params={},operatorId={}", modReq, currentUser.getId());
        // The id check runs before modReq.validate, and the group check runs before the row
        // lookup, so an invalid group fails before the material is read.
        Preconditions.checkArgument(Objects.nonNull(modReq.getId()), "素材id不能为空");
        modReq.validate();

        materialGroupService.checkGroup(modReq.getGroupId());

        Material material = validate(modReq.getId());
        checkPermission(currentUser, material);
        updateMaterial(material.getId(), modReq, currentUser.getId());

        // The group change follows the row update inside the same transaction, so a failure there
        // also undoes the content edit.
        materialGroupService.changeMaterialGroup(modReq.getId(), modReq.getGroupId());
    }

    /**
     * Builds a fresh Material holding only id, title, url, content and audit fields, so type,
     * source, merchant and creator are not set on it. Content is re-serialized entirely from the
     * request, replacing any transcode or preview URLs stored earlier.
     */
    private void updateMaterial(Long matId, AddCommonMaterialReq modReq, Long userId) {
        Material material = new Material();
        material.setId(matId);
        material.setTitle(modReq.getTitle());
        material.setUrl(modReq.getUrl());
        material.setContent(JacksonUtil.obj2Str(modReq.to()));
        material.setUpdateBy(userId);
        material.setUpdateTime(new Date());
        materialMapper.updateByPrimaryKeySelective(material);
    }

    /**
     * Unlike add and modify, only the login itself is checked here; the merchant and corp ids are
     * passed on to doDel as read.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delMaterial(MaterialIdReq delReq) {

        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        log.info("del material with params={},operatorId={}", delReq, currentUser.getId());
        delReq.validate();

        Material material = validate(delReq.getId());
        checkPermission(currentUser, material);

        doDel(delReq.getId(), currentUser.getBizId(), currentUser.getCorpId(), currentUser.getId());
    }

    /**
     * Deletion is logical: the row gets the deleted status and the updater stamp, and its group
     * relations are logically deleted within the same merchant and corp. Rows marked this way are
     * afterwards rejected by validate.
     */
    private void doDel(Long matId, Long bizId, String corpId, Long userId) {
        Material mat = new Material();
        mat.setId(matId);
        mat.setUpdateBy(userId);
        mat.setUpdateTime(new Date());
        mat.setIsDeleted(IsDelete.deleted.getDelStatus());
        materialMapper.updateByPrimaryKeySelective(mat);

        materialGroupRelationMapper.logicDeleteByMatId(matId, bizId, corpId, userId);

    }

    /**
     * Shared lookup for detail, transcode, modify and delete: a null id fails the precondition,
     * and a missing or soft-deleted row becomes a BusinessException.
     */
    private Material validate(Long materialId) {
        Preconditions.checkArgument(Objects.nonNull(materialId), "素材id为空");
        Material material = materialMapper.selectByPrimaryKey(materialId);
        if (Objects.isNull(material) || material.getIsDeleted() == IsDelete.deleted.getDelStatus()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }
        return material;
    }

    /**
     * The request object is overwritten with the caller's merchant, corp and OTHER source before
     * querying, so values supplied by the client for these are ignored.
     */
    @Override
    public List<SimpleMaterialRespDto> list(MaterialListReq params) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        log.info("list material with params={},operatorId={}", params, currentUser.getId());

        Long accountId = currentUser.getId();
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        params.setBizId(bizId);
        params.setCorpId(corpId);
        params.setSource(MaterialSource.OTHER.getCode());

        // The StopWatch splits the method into named sections so their timings can be compared.
        StopWatch stopWatch = new StopWatch("queryMaterialList");
        stopWatch.start("queryCreatorIds");
        // Only materials whose creators are in this visible-user set are returned, as chosen by
        // CommonMaterialService.
        Set<Long> userIds = commonMaterialService.getShowUserIds(currentUser);
        stopWatch.stop();

        stopWatch.start("queryMaterials");
        params.setUserIds(userIds);
        List<Material> materialList = materialMapper.queryList(params);
        // With paging, the page's row count and the total from countList are written back into the
        // request's page object rather than returned.
        if (params.getPageDto() != null) {
            params.getPageDto().setCurPageCount(materialList.size());
            int count = materialMapper.countList(params);
            params.getPageDto().setCount(count);
        }
        stopWatch.stop();

        if (CollectionUtils.isEmpty(materialList)) {
            stopWatch.prettyPrint();
            return Lists.newArrayList();
        }
        stopWatch.start("queryUserDetails");
        // Updater details are fetched once for the distinct updater ids of the page, not per row.
        Set<Long> updaterIds = materialList.stream().map(Material::getUpdateBy).collect(Collectors.toSet());
        Map<Long, UserRespDto> userMap = commonMaterialService.getUserDetailByUserIds(updaterIds);
        stopWatch.stop();
        stopWatch.start("buildResults");
        List<SimpleMaterialRespDto> result = commonMaterialService.buildResp(materialList,
                commonMaterialService.getManagedUserIds(currentUser));
        // An updater with no user record still gets an entry carrying only its id, with null name
        // and nickname.
        for (SimpleMaterialRespDto resp : result) {
            UserRespDto modifier = userMap.get(resp.getUpdaterId());
            if (modifier != null) {
                resp.setUpdater(new SimpleUserInfoDto(resp.getUpdaterId(), modifier.getName(), modifier.getNickname()));
            } else {
                resp.setUpdater(new SimpleUserInfoDto(resp.getUpdaterId(), null, null));
            }
        }
        stopWatch.stop();
        stopWatch.prettyPrint();
        return result;
    }


    /**
     * Reads the current user without a null check, so callers must have checked the login first.
     * Create and update stamps share one Date, and the row's url comes from url3 of the content.
     */
    private Material buildMaterial(MaterialContentDto content, String title, Integer type, Integer source) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        Long userId = currentUser.getId();
        Date now = new Date();

        Material material = new Material();
        material.setBizId(bizId);
        material.setCorpId(corpId);
        material.setTitle(title);
        material.setUrl(content.getUrl3());
        material.setContent(JacksonUtil.obj2Str(content));
        material.setType(type);
        material.setSource(source);
        material.setCreateBy(userId);
        material.setUpdateBy(userId);
        material.setCreateTime(now);
        material.setUpdateTime(now);
        return material;
    }

    /**
     * Parse errors on the stored content, like any other error here, are logged and rethrown as a
     * BusinessException.
     */
    private SimpleMaterialRespDto build(Material material) {
        try {
            MaterialContentDto dto = JacksonUtil.str2Obj(material.getContent(), MaterialContentDto.class);
            SimpleMaterialRespDto resp = dto.of();
            resp.setId(material.getId());
            resp.setTitle(material.getTitle());
            resp.setUpdateTime(material.getUpdateTime());
            resp.setType(material.getType());
            return resp;
        } catch (Exception e) {
            log.error("get material detail error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取素材详情失败");
        }
    }

    /**
     * Reads candidate materials page by page, re-checks their URLs and writes only changes of the
     * validity flag.
     */
    @Override
    public void checkValid() {
        int total = materialMapper.countCheckMaterial();
        if (total == 0) {
            return;
        }
        int pageSize = 3000;
        // The loop runs page + 1 times to cover the remainder. For example, 6500 rows give page =
        // 2 and three requests of 3000, and 6000 rows also give three, the last beyond the count.
        int page = total / pageSize;
        List<Material> setValidList = Lists.newArrayList();
        List<Material> setNotValidList = Lists.newArrayList();
        List<String> delFileList = Lists.newArrayList();
        for (int i = 1; i <= page + 1; i++) {
            List<Material> materials = materialMapper.selectCheckMaterial(pageSize, i);
            for (Material material : materials) {
                // Rows without content or URL are skipped and keep their current flag.
                if (StringUtils.isBlank(material.getContent()) || StringUtils.isBlank(material.getUrl())) {
                    continue;
                }
                Material mat = new Material();
                mat.setId(material.getId());
                try {
                    MaterialContentDto dto = JacksonUtil.str2Obj(material.getContent(), MaterialContentDto.class);
                    // The row URL is checked first; url and url2 from the content are checked only
                    // while the result is still valid and only when present. One failing URL makes
                    // the whole material invalid.
                    boolean valid = UrlUtil.isValid(material.getUrl());

                    if (valid && StringUtils.isNotBlank(dto.getUrl())) {
                        valid = UrlUtil.isValid(dto.getUrl());
                    }
                    if (valid && StringUtils.isNotBlank(dto.getUrl2())) {
                        valid = UrlUtil.isValid(dto.getUrl2());
                    }
                    // Only transitions are written: 0 to 1 when all URLs pass, 1 to 0 when any
                    // fails. A material turning invalid also queues its file record, keyed by the
                    // URL's MD5, for deletion.
                    if (valid && material.getIsValid() == 0) {
                        mat.setIsValid(1);
                        setValidList.add(mat);
                    }
                    if (!valid && material.getIsValid() == 1) {
                        mat.setIsValid(0);
                        setNotValidList.add(mat);
                        delFileList.add(MD5Utils.MD5Encode8(material.getUrl()));
                    }
                } catch (IOException e) {
                    log.error("check material valid failed, matId={}", material.getId());
                }
            }
            // Changes are flushed after each page in chunks of 300 and the lists cleared, so each
            // page writes only its own rows.
            if (CollectionUtils.isNotEmpty(setValidList)) {
                Lists.partition(setValidList, 300).forEach(list -> materialMapper.batchUpdateValidStatus(list));
                setValidList.clear();
            }
            if (CollectionUtils.isNotEmpty(setNotValidList)) {
                Lists.partition(setNotValidList, 300).forEach(list -> materialMapper.batchUpdateValidStatus(list));
                setNotValidList.clear();
            }
            if (CollectionUtils.isNotEmpty(delFileList)) {
                Lists.partition(delFileList, 300).forEach(list -> materialFileMapper.batchDeleteMatFile(list));
                delFileList.clear();
            }
        }
    }


}
