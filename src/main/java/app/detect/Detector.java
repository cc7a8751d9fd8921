/*
 * Base for the detectors: holds the context and a StateMachine that starts in an IdleState built
 * from the detector's type. Subclasses install hooks in init, ask hasNextState before acting, and
 * pass triggers to dispatchTrigger, which hands each one the context and the state machine.
 */
package app.detect;

import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.api.QRBMode.Type;
import com.huawei.qrb.trigger.Trigger;

import app.state.IdleState;
import app.state.StateMachine;

/**
 * 检测处理基类
 */
public abstract class Detector {
    /**
     * 上下文
     */
    public final QRBContext context;

    private StateMachine stateContext;

    /**
     * Detector 构造函数
     *
     * @param context 上下文对象
     * @param type    Detector类型
     */
    public Detector(QRBContext context, Type type) {
        this.context = context;
        IdleState idleState = new IdleState(type);
        this.stateContext = new StateMachine(idleState);
    }

    /**
     * 检测初始化
     */
    public abstract void init();

    /**
     * 检测资源销毁
     */
    public void destroy() {
        // With no state machine set, destroy does nothing here.
        if (stateContext == null) {
            return;
        }
        stateContext.dismissAction();
    }

    /**
     * 是否存在下一个状态
     *
     * @return true or false
     */
    public boolean hasNextState() {
        // After setStateContext(null) this returns true, so hooks keep dispatching.
        return stateContext == null || stateContext.hasNextState();
    }

    /**
     * 触发Trigger
     *
     * @param trigger 触发器
     */
    public void dispatchTrigger(Trigger trigger) {
        if (trigger == null) {
            return;
        }
        trigger.dispatch(context, stateContext);
    }

    public void setStateContext(StateMachine stateContext) {
        this.stateContext = stateContext;
    }
}
