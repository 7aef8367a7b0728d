/*
 * Boots the Spring application. In the first MapperScan pattern, ** covers every dal subpackage
 * ending in mapper, such as dal.app.mapper and dal.common.mapper; the second pattern names one
 * package outright.
 */
package com.syrizo.wework;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import tk.mybatis.spring.annotation.MapperScan;

/**
 * 程序入口: 扫描 com.syrizo.wework 并注册 tk.mybatis 的 mapper
 */
@SpringBootApplication
@MapperScan(basePackages = {"com.syrizo.wework.dal.**.mapper", "com.syrizo.wework.link.dal.mysql.mapper"})
public class WeworkApplication {

    public static void main(String[] args) {
        SpringApplication.run(WeworkApplication.class, args);
    }
}
