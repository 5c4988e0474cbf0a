/*
 * Starts a Spring context that scans store.shenglong.jpush and reads jpush.properties, points the
 * shared JPush client configuration at jpush.push.host, then sends one notification or message
 * built from the command-line arguments and prints whether it succeeded.
 */
package store.shenglong.jpush;

import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

import cn.jiguang.common.ClientConfig;

/**
 * 示例：代替宿主 Spring 应用启动扫描本包的上下文（密钥来自 jpush.properties，系统属性可覆盖），
 * 把推送地址指向 jpush.push.host，再按参数推送并打印结果。
 * 用法: JPushExample notify|message 别名[,别名...] 内容 [平台]
 */
@Configuration
@ComponentScan("store.shenglong.jpush")
@PropertySource("classpath:jpush.properties")
public class JPushExample {

    public static AnnotationConfigApplicationContext start() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(JPushExample.class);
        // This runs after the context is built because the host comes from its environment, where
        // system properties outrank file values; every later push in this JVM goes to this host.
        ClientConfig.getInstance().setPushHostName(context.getEnvironment().getProperty("jpush.push.host"));
        return context;
    }

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = start()) {
            String[] alias = args[1].split(",");
            // Platforms start at the fourth argument, so with exactly three arguments
            // copyOfRange(args, 3, 3) gives an empty array.
            String[] platform = Arrays.copyOfRange(args, 3, args.length);
            // Any first argument other than "message", including a misspelling, sends a
            // notification.
            System.out.println("message".equals(args[0]) ? JPush.pushMessage(alias, args[2], platform)
                    : JPush.pushNotify(alias, args[2], platform));
        }
    }
}
