// A Weex page: one text.
define('@weex-component/survey', function (require, exports, module) {
    module.exports = {template: {type: 'div', children: [{type: 'text', attr: {value: 'Survey'}}]}};
});
bootstrap('@weex-component/survey');
