package unnamed;

import java.io.IOException;

/**
 * 可输出 JSON 字符串的接口
 */
public interface JsonStreamable {
    /**
     * 将 JSON 字符串写入输出
     *
     * @param out 输出目标
     * @throws IOException 写入失败时
     */
    void writeJSONString(Appendable out) throws IOException;
}
