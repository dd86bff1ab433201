/*
 * Carries the fields for creating a schedule entry. Lombok @Data generates getters, setters,
 * equals, hashCode and toString. One constructor builds an empty instance and the other fills
 * every field in declaration order.
 */
package unnamed;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class MXAddScheduleParams {

    private String title;
    private Long createAt;
    private Long startAt;  //开始时间
    private Long endAt;  //结束时间
    private Long remindTime;  //提醒时间
    private String remark;
    private String userId;
    private String source;
    /**
     * Because this is a boxed Boolean, Lombok names its accessors getIsPublic and setIsPublic, and
     * the value may be null.
     */
    private Boolean isPublic;
    private String taskDate;

    public MXAddScheduleParams(String title,Long createAt,Long startAt,Long endAt,Long remindTime,String remark,String userId,String source,Boolean isPublic,String taskDate) {
        this.title = title;
        this.createAt = createAt;
        this.startAt = startAt;
        this.endAt = endAt;
        this.remindTime = remindTime;
        this.remark = remark;
        this.userId = userId;
        this.source = source;
        this.isPublic = isPublic;
        this.taskDate = taskDate;
    }

}
