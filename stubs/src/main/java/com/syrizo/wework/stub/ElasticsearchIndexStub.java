package com.syrizo.wework.stub;

import java.io.IOException;

import javax.annotation.PostConstruct;

import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stands in for the other writers of the real Elasticsearch cluster (the message pipeline and the
 * device-link server's online/offline log), which keep the indexes that the wework package reads: at start the
 * indexes named in elasticsearch.index.* are created when missing, with dynamic mapping.
 */
@Component
public class ElasticsearchIndexStub {

    @Autowired
    private RestHighLevelClient restHighLevelClient;

    /** the node, when this program starts one, is up before the indexes are made */
    @Autowired(required = false)
    private ElasticsearchNodeLauncher nodeLauncher;

    @Value("${elasticsearch.index.onOffLineMsg}")
    private String onOffLineIndex;

    @Value("${elasticsearch.index.weworkMessage}")
    private String messageIndex;

    @Value("${elasticsearch.index.weworkMessageIds}")
    private String messageIdsIndex;

    @PostConstruct
    public void createIndexes() throws IOException {
        for (String index : new String[]{onOffLineIndex, messageIndex, messageIdsIndex}) {
            if (!restHighLevelClient.indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT)) {
                restHighLevelClient.indices().create(new CreateIndexRequest(index), RequestOptions.DEFAULT);
            }
        }
    }
}
