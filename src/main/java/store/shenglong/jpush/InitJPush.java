/*
 * Copies the push app key and master secret from Spring properties into static JPushConstant
 * fields once the bean is built, so the static sending code can read them without injection.
 */
package store.shenglong.jpush;

import javax.annotation.PostConstruct;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class InitJPush {
    
    private  Logger logger = LoggerFactory.getLogger(InitJPush.class);
    

    @Value("${jpush.app.key}")
    private String appKey;
    
    @Value("${jpush.master.secret}")
    private String masterSecret;
    
    @PostConstruct
    public void init() {
        
        logger.info("加载极光推送常量开始");
        
        // A null value throws AssertionError here, before the static field is assigned.
        Assert.assertNotNull(appKey);
        JPushConstant.APP_KEY = appKey;
        
        Assert.assertNotNull(masterSecret);
        JPushConstant.MASTER_SECRET = masterSecret;
        
        logger.info("加载极光推送常量结束");
        
    }
    
}
