package com.syrizo.wework.link.dal.mysql.mapper;

import com.syrizo.wework.link.dal.mysql.entity.LinkOpLog;
import com.syrizo.wework.link.dal.mysql.entity.LinkOpLogCriteria;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 *终端操作日志表（公共部分） DAO
 */
public interface LinkOpLogMapper extends Mapper<LinkOpLog> {
    /**
     * Deletes every row matched by the criteria, so an empty criteria object can match the whole
     * table; the return value is the deleted-row count.
     */
    int deleteByFilter(LinkOpLogCriteria example);

    /**
     * 根据requestId更新请求体和状态
     *
     * @param requestId 请求id
     * @param status    状态
     * @param body      内容
     * @return 返回数量
     */
    int updateByRequestId(@Param(value = "requestId") String requestId,
                          @Param(value = "status") int status, @Param(value = "body") String body);

    /**
     * 根据Id更新LinkLog
     *
     * @param id        主键
     * @param ackStatus 当前请求ack的状态
     * @return 返回更新成功的数目
     */
    int updateAckById(@Param(value = "id") Long id, @Param(value = "ackStatus") int ackStatus);

    /**
     * 查询准备的操作信息
     *
     * @return 准备操作集合信息
     */
    List<LinkOpLog> selectReadyOpInfo();

    /**
     * 查询超时的操作信息
     *
     * @return 超时操作的数据集合
     */
    List<LinkOpLog> selectTimeOutOpInfo();

    /**
     * 查询requestId对应的操作
     *
     * @param requestId 终端操作request_id
     * @return 操作日志信息
     */
    LinkOpLog selectByRequestId(String requestId);

    /**
     * 根据requestId查询指令数据
     *
     * @param requestId 须获取的命令请求id
     * @return 请求id对应的指令数据
     */
    LinkOpLog queryByRequestId(String requestId);

    /**
     * 查询requestId列表对应的操作
     *
     * @param requestIds 指令id列表
     * @param status     指令状态
     * @return requestId对应的操作
     */
    List<LinkOpLog> selectOpLogs(@Param(value = "requestIds") List<String> requestIds, @Param(value = "status") int status);

    /**
     * 批量修改终端任务状态
     *
     * @param ids        数据id列表
     * @param nowStatus  当前最新状态
     * @param updateTime 修改时间
     * @return 返回修改的数量
     */
    int updateBatch(@Param("status") int nowStatus, @Param("updateTime") Date updateTime, @Param("list") Collection<Long> ids);

    /**
     * 批量修改尚未发送的终端任务状态
     *
     * @param ids        数据id列表
     * @param nowStatus  当前最新状态
     * @param updateTime 修改时间
     * @return 返回修改的数量
     */
    int updateBatchWhenNotSend(@Param("status") int nowStatus, @Param("updateTime") Date updateTime, @Param("list") Collection<Long> ids);

    /**
     * 查询设备已准备好的待处理数据
     *
     * @param weworkId 设备id
     * @param cmd      指令
     * @param channel  通道
     * @return 已准备好的数据
     */
    List<LinkOpLog> selectOpLogsForPrepared(@Param("wid") String weworkId,
                                            @Param("cmd") int cmd,
                                            @Param("channel") int channel);

    /**
     * 查询done后未收到accept的请求
     *
     * @param nowLinkLogId 当前最新位置
     * @param weworkId     设备id
     * @param doneCmd      完成的任务
     * @return 未发送accept的数据信息
     */
    List<LinkOpLog> queryNotSendAccept(@Param("id") Long nowLinkLogId, @Param("wid") String weworkId, @Param("cmd") int doneCmd);

    /**
     * 修改终端任务信息的时间
     *
     * @param linkOpLogs 数据集合
     * @return 返回修改的数量
     */
    int batchUpdateEstOpDate(@Param("list") List<LinkOpLog> linkOpLogs);

    /**
     * 查询数据库当前时间
     *
     * @return 当前时间
     */
    Date selectNow();

    /**
     * 基于fk_id和type列表 查询有关设备id列表(不保证一一对应)
     *
     * @param types       类型
     * @param fkId        外键
     * @param fkUniqueKey 外键字符串
     * @return 设备id列表
     */
    List<String> queryWeworkIdByTypeAndFK(@Param("types") Collection<Integer> types,
                                          @Param("fkId1") Long fkId,
                                          @Param("fkStr") String fkUniqueKey);

    /**
     * 基于fk_id和type 查询执行指令
     *
     * @param type        类型
     * @param fkId        外键
     * @param fkUniqueKey 外键字符串
     * @param afterNow    是否只查当前时间之后的
     * @return 任务信息
     */
    List<LinkOpLog> querySimpleDtoByTypeAndFK(@Param("type") int type, @Param("fkId1") Long fkId,
                                              @Param("fkStr") String fkUniqueKey,
                                              @Param("afterNow") boolean afterNow);

    /**
     * 基于id、设备、类型、通道和指令查询需要迁移的任务
     */
    List<LinkOpLog> queryNeedMoveByIdAndType(@Param("id") long id, @Param("wids") Collection<String> wid, @Param("types") Collection<Integer> types
            , @Param("channel") int channel, @Param("cmds") Collection<Integer> cmds);

    /**
     * 查询给定设备在cmds指令中estOpDate最大的任务
     *
     * @param dtos 设备对应的任务信息
     * @param cmds 指令集合
     * @return 最新的任务信息
     */
    List<LinkOpLog> queryLatestEstopDateLinkLog(@Param("dtos") Collection<LinkOpLog> dtos, @Param("cmds") Collection<Integer> cmds);

    /**
     * 基于条件查询任务的基本信息
     *
     * @param linkId    任务id
     * @param requestId 请求id
     * @param fkId      外键id
     * @param fkStr     外键字符串
     * @param type      类型
     * @param withBody  是否带请求体
     * @return 任务基本信息
     */
    List<LinkOpLog> queryLogExtBasicInfo(@Param("linkId") Long linkId,
                                         @Param("requestId") String requestId,
                                         @Param("fkId") Long fkId,
                                         @Param("fkStr") String fkStr,
                                         @Param("type") Integer type,
                                         @Param("withBody") int withBody);

    /**
     * 查询未发送任务
     *
     * @param fkId      外键Id
     * @param queueType 任务类型
     * @return 返回对应的任务详细信息
     */
    List<LinkOpLog> queryNotSendTask(@Param("fkId") Long fkId, @Param("type") Integer queueType);

    /**
     * 基于id列表和状态查询对应的指令
     *
     * @param ids    请求id列表
     * @param status 查询的具体状态
     * @return id和对应的状态
     */
    List<LinkOpLog> querySimpleByIdsAndStatus(@Param("list") Collection<Long> ids, @Param("status") Integer status);

    /**
     * 批量插入操作日志
     *
     * @param logs 已经设置好的执行信息
     */
    void batchInsert(@Param("list") Collection<LinkOpLog> logs);

    /**
     * 查询正在发送的请求id
     *
     * @param weworkId 设备id
     * @param fkType   外键类型
     * @param fkTaskId 外键任务id
     * @return 正在发送的请求列表
     */
    List<String> querySendingRequestIds(@Param("weworkId") String weworkId, @Param("fkType") Integer fkType, @Param("fkTaskId") Long fkTaskId);
}
